/*
 * Launches the app twice under Robolectric and checks where the splash screen sends it: to
 * GuideActivity on a first launch, then to LoginActivity once the "isFirst" preference is false
 * and no token is stored.
 */
package com.elvavex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elvavex.activity.GuideActivity;
import com.elvavex.activity.LoginActivity;
import com.elvavex.activity.SplashAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private String screenAfterSplash() throws Exception {
		Intent launcher = AppRunner.launcher();
		assertEquals(SplashAty.class.getName(), launcher.getComponent().getClassName());
		AppRunner.start(launcher);
		// nextStarted gives null after five seconds without a start, so a missing route fails here
		// with a NullPointerException instead of an assertion message.
		return AppRunner.nextStarted(5000).getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsGuideThenLaterLaunchWithoutTokenShowsLogin() throws Exception {
		assertEquals(GuideActivity.class.getName(), screenAfterSplash());
		AppRunner.app().getSharedPreferences("isFirst", 0).edit().putBoolean("isFirst", false).commit();
		assertEquals(LoginActivity.class.getName(), screenAfterSplash());
	}
}
