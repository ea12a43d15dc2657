/*
 * Drives the splash, guide, login and terms screens through Robolectric against StandInServer. It
 * covers launch routing with a stored token, the guide pager and its dot indicator, the caps on
 * the phone and code fields, the SMS countdown and its limit, login outcomes, cancelling the
 * loading popup, and the terms page. Each test starts the backend fresh in startBackend and builds
 * its own LoginActivity through login(). Results are read from toasts, field state, button
 * backgrounds and the next activity started. Server replies are polled with AppRunner.waitFor for
 * up to 10 seconds, while countdown time is advanced by idling the main looper by hand.
 */
package com.elvavex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.myview.Indicator;
import com.elvavex.util.SessionPrefs;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1–7: splash, guide, login, terms. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {
	/**
	 * Eleven digits starting with 1, the form the login screen accepts; the same length starting
	 * with 2 is used below as the rejected case.
	 */
	static final String PHONE = "13900000001";

	@Before
	public void startBackend() {
		// Reset follows start so each test begins without server state left by an earlier one; job
		// 4's send-limit check counts only its own requests.
		StandInServer.start();
		StandInServer.reset();
	}

	/**
	 * Returns the drawable resource the view's background was created from, so a test can tell
	 * which background a button switched to, for example btn_text_bg or shape_button_bg.
	 */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static LoginActivity login() throws Exception {
		return AppRunner.start(new Intent(AppRunner.app(), LoginActivity.class));
	}

	/** Types one character at a time, as the keyboard does. */
	static void type(EditText field, String text) {
		// Appending one character at a time fires the text watchers after each character. The caps
		// and enabling rules are therefore checked at every step: in job 3 the eleventh digit
		// unlocks the code field and the twelfth is dropped.
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	@Test
	public void job1_laterLaunchWithTokenGoesToMain() throws Exception {
		// Marks the first run as done so launch skips the guide; with a saved token the launcher
		// must then start MainActivity.
		AppRunner.app().getSharedPreferences("isFirst", 0).edit().putBoolean("isFirst", false).commit();
		SessionPrefs.saveToken(AppRunner.app(), "t");
		AppRunner.start(AppRunner.launcher());
		assertEquals(MainActivity.class.getName(), JobHelp.next());
	}

	@Test
	public void job2_guideDotFollowsPagesAndLastButtonOpensLogin() throws Exception {
		GuideActivity guide = AppRunner.start(new Intent(AppRunner.app(), GuideActivity.class));
		Indicator dots = (Indicator) guide.findViewById(R.id.indicator);
		// Progress is expected to move three dot radii per page, so step is one full page of dot
		// travel.
		float step = (Float) ReflectionHelpers.getField(dots, "dotRadius") * 3;
		int width = guide.viewPager.getWidth();
		for (float pos = 0.5f; pos <= 2; pos += 0.5f) { // swipes to the left, half a page a step
			// Half steps open a fake drag and whole steps close it, so each page turn is made of
			// two half-width drags; pos runs 0.5, 1, 1.5, 2.
			if (pos % 1 != 0) {
				guide.viewPager.beginFakeDrag();
			}
			// A negative offset moves the content left, toward the next page.
			guide.viewPager.fakeDragBy(-width / 2f);
			// Checked mid-drag as well as at rest: at pos 1.5 progress must be 1.5 * step, within
			// 0.5.
			assertEquals(pos * step, (Float) ReflectionHelpers.getField(dots, "progress"), 0.5f);
			if (pos % 1 == 0) {
				guide.viewPager.endFakeDrag();
			}
		}
		assertEquals(2, guide.viewPager.getCurrentItem());
		// The third page's button must clear the first-run flag, open login and finish the guide.
		guide.pages.get(2).findViewById(R.id.to_home_3).performClick();
		// The default passed here is true, so reading false proves the flag was written.
		assertFalse(guide.getSharedPreferences("isFirst", 0).getBoolean("isFirst", true));
		assertEquals(LoginActivity.class.getName(), JobHelp.next());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void job3_phoneAndCodeFieldsAreCappedAndUnlockTheButtons() throws Exception {
		LoginActivity login = login();
		assertFalse(login.codeInput.isEnabled());
		// Ten digits are one short of a number, so the code field stays locked.
		type(login.phoneInput, "1390000000");
		assertFalse(login.codeInput.isEnabled());
		// Twelve characters in all, of which only the first eleven are kept; the complete number
		// unlocks the code field and changes the verify button's background.
		type(login.phoneInput, "12");
		assertEquals("13900000001", login.phoneInput.getText().toString());
		assertTrue(login.codeInput.isEnabled());
		assertEquals(R.drawable.btn_text_bg, bg(login.verifyButton));
		// Seven digits typed and six kept; a full code changes the login button's background.
		type(login.codeInput, "1234567");
		assertEquals("123456", login.codeInput.getText().toString());
		assertEquals(R.drawable.shape_button_bg, bg(login.loginButton));
	}

	@Test
	public void job4_verifySendsSmsAndCountsDown() throws Exception {
		LoginActivity login = login();
		login.phoneInput.setText("23900000001");
		login.verifyButton.performClick();
		assertEquals("电话号码不正确！", ShadowToast.getTextOfLatestToast());

		login.phoneInput.setText(PHONE);
		login.verifyButton.performClick();
		// The countdown label is set at click time, before the server answers.
		assertEquals("60秒", login.verifyButton.getText().toString());
		// Sending is asynchronous, so the test polls for the sent toast before reading the code
		// StandInServer generated.
		AppRunner.waitFor("SMS sent", 10000, () -> ShadowToast.showedToast("验证码已发送"));
		assertNotNull(StandInServer.lastCode(PHONE));
		// One second of looper time takes the label from 60 to 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", login.verifyButton.getText().toString());
		login.verifyButton.performClick(); // ignored while counting
		// 59 more seconds make 60 in all, after which the label is back to its idle text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("验证", login.verifyButton.getText().toString());

		// With the one sent by the click above, four direct requests make five sends for this
		// number, so the next click is the sixth and must get the limit toast.
		for (int i = 0; i < 4; i++) {
			AppRunner.get("https://www.health-app.example/api/user/sendValidateCode?&phone=" + PHONE);
		}
		login.verifyButton.performClick();
		AppRunner.waitFor("limit", 10000, () -> ShadowToast.showedToast("验证码数量已达上限，请在半小时后重试"));
	}

	@Test
	public void job5_knownUserReachesMainAndLoginErrorsAreToasted() throws Exception {
		// Makes the number a known user with a real name set, the case in which a correct code
		// should lead to MainActivity.
		AppRunner.signIn(PHONE);
		AppRunner.post("https://www.health-app.example/api/user/update?&realname=Li&token="
				+ SessionPrefs.getToken(AppRunner.app()));
		LoginActivity login = login();
		login.phoneInput.setText(PHONE);
		// A code that was never sent, so the server answers with the wrong-code toast.
		login.codeInput.setText("000000");
		login.loginButton.performClick();
		AppRunner.waitFor("wrong code", 10000, () -> ShadowToast.showedToast("验证码错误！"));

		// On the login path a badly formed number gets its own toast, distinct from the verify
		// button's one.
		login.phoneInput.setText("23900000001");
		login.codeInput.setText("000000");
		login.loginButton.performClick();
		AppRunner.waitFor("wrong number", 10000, () -> ShadowToast.showedToast("号码错误！"));

		login.phoneInput.setText(PHONE);
		login.verifyButton.performClick();
		AppRunner.waitFor("SMS", 10000, () -> ShadowToast.showedToast("验证码已发送"));
		// Uses the code the server generated last for this number, so this login succeeds.
		login.codeInput.setText(StandInServer.lastCode(PHONE));
		login.loginButton.performClick();
		assertEquals(MainActivity.class.getName(), JobHelp.next());

		login = login();
		login.phoneInput.setText(PHONE);
		login.codeInput.setText("000000");
		// With AppRunner offline the request fails, and the generic error toast is expected in
		// place of a server answer.
		AppRunner.offline();
		login.loginButton.performClick();
		AppRunner.waitFor("error", 10000, () -> ShadowToast.showedToast("出现异常"));
	}

	@Test
	public void job6_touchingTheLoadingPopupCancelsLogin() throws Exception {
		LoginActivity login = login();
		login.phoneInput.setText(PHONE);
		login.codeInput.setText("000000");
		login.loginButton.performClick();
		// The login click shows a loading popup before any reply arrives; touching its content
		// must close it and cancel the login.
		android.widget.PopupWindow popup = shadowOf(AppRunner.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		JobHelp.touch(popup.getContentView());
		// Idling runs the dismissal and the toast posted by the touch before the checks.
		AppRunner.idle();
		assertFalse(popup.isShowing());
		assertTrue(ShadowToast.showedToast("取消登录"));
	}

	@Test
	public void job7_termsTextOpensTermsAndBackClosesIt() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.login_terms).performClick();
		// The terms intent is taken without running it, then started by hand so its back control
		// can be reached.
		Intent next = AppRunner.nextStarted(1000);
		assertEquals(TermsAty.class.getName(), next.getComponent().getClassName());
		TermsAty terms = AppRunner.start(next);
		ArrayList<View> back = new ArrayList<View>();
		// The back control is found by its visible text, not by an id.
		terms.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_TEXT);
		back.get(0).performClick();
		assertTrue(terms.isFinishing());
	}
}
