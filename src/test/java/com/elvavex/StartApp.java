package com.elvavex;

import android.app.Activity;
import android.content.Intent;

import backend.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: sends the launcher intent and prints each
 * activity the app goes to, against the stand-in backend of stubs/server started in-process.
 * Run it with the command in README.md (it is not part of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void launch() throws Exception {
		StandInServer.start();
		Intent intent = AppRunner.launcher();
		for (int step = 0; intent != null && step < 10; step++) {
			Activity activity = AppRunner.start(intent);
			System.out.println("START> " + activity.getClass().getName());
			intent = AppRunner.nextStarted(Long.getLong("start.wait", 3000));
		}
		System.out.println("START> (no further activity)");
	}
}
