/*
 * Drives the SMS login of a new user against StandInServer through LoginActivity's own widgets: it
 * asks for a code, reads back the code the server issued for the phone, logs in, and expects
 * EditActivity with "skip" set and a non-empty session token.
 */
package com.elvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import backend.StandInServer;

import com.elvavex.activity.EditActivity;
import com.elvavex.activity.LoginActivity;
import com.elvavex.util.SessionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void startBackend() {
		// start() comes before reset() so the server is running, and any proxy left by
		// AppRunner.offline() is undone, before this test uses it.
		StandInServer.start();
		StandInServer.reset();
	}

	@Test
	public void newUserLogsInWithSmsCodeAndReachesProfileForm() throws Exception {
		LoginActivity login = AppRunner.start(new Intent(AppRunner.app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.phone_edittext)).setText("13800000000");
		login.findViewById(R.id.verify_button).performClick();
		// The verify click is answered asynchronously, so the test keeps idling the main looper
		// until the server holds a code for this phone, for up to ten seconds.
		AppRunner.waitFor("SMS code", 10000, () -> StandInServer.lastCode("13800000000") != null);

		((EditText) login.findViewById(R.id.code_edittext)).setText(StandInServer.lastCode("13800000000"));
		login.findViewById(R.id.button_login).performClick();

		Intent next = AppRunner.nextStarted(10000);
		assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("skip", false));
		assertTrue(SessionPrefs.getToken(login).length() > 0);
	}
}
