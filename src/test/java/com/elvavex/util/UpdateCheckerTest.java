/*
 * Tests the app-update flow against the local server. It covers the check when MainActivity
 * starts, the check behind the settings version row, the background download shown as a progress
 * notification, and whether the installer opens. Before each test the app signs in, its own
 * package gets the OWN signature, and any earlier download is deleted. served() then makes the
 * package manager report the download path as a package with a chosen name and signature.
 * download() drives the dialog and the main looper, and returns the finished notification for the
 * test to inspect.
 */
package com.elvavex.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.activity.MainActivity;
import com.elvavex.activity.SettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
	/**
	 * The signature given to the installed package; a download signed differently must not open
	 * the installer.
	 */
	static final Signature OWN = new Signature("0a0b0c");

	@Before
	public void startBackend() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		AppRunner.signIn("13800000000");
		shadowOf(AppRunner.app().getPackageManager())
				.getInternalMutablePackageInfo("com.elvavex").signatures = new Signature[] {OWN};
		// Deleting the file stops an earlier test's download from counting as this test's.
		new File(UpdateChecker.apkPath).delete();
	}

	/** The download path stands for a package of this name and signature (the file is text). */
	static void served(String name, Signature signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.signatures = new Signature[] {signature};
		shadowOf(AppRunner.app().getPackageManager()).setPackageArchiveInfo(UpdateChecker.apkPath, info);
	}

	/**
	 * Clicks 后台下载 on the 软件版本更新 dialog and runs the main looper task by task until the
	 * notification shows 100%; asserts the percentages shown, the full bar and the file written.
	 */
	static Notification download() throws Exception {
		// The dialog appears only after the server's version answer arrives, hence the wait.
		AppRunner.waitFor("update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", shadowOf(dialog).getTitle());
		assertEquals("新版本说明", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> shown = new ArrayList<>();
		View view = null;
		// Tasks run one at a time so each notification state can be read before the next one
		// replaces it; when the queue is idle, the loop sleeps to let the download thread post
		// more.
		for (long end = System.currentTimeMillis() + 10000; !shown.contains("100%")
				&& System.currentTimeMillis() < end; ) {
			if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
			Notification n = notification();
			// The RemoteViews are inflated to read the percentage text, because a notification
			// holds no plain views.
			view = n == null ? null : n.contentView.apply(AppRunner.app(), null);
			String pe = view == null ? null : ((TextView) view.findViewById(R.id.oneWeek)).getText().toString();
			// Only changes are recorded, so repeated updates with the same percentage count once.
			if (pe != null && (shown.isEmpty() || !pe.equals(shown.get(shown.size() - 1)))) shown.add(pe);
		}
		// 571 bytes served, package_size 1 KiB: one step at 55%, then 100%.
		assertEquals(List.of("0%", "55%", "100%"), shown);
		AppRunner.idle(); // nothing queued may undo the 100%
		view = notification().contentView.apply(AppRunner.app(), null);
		assertEquals("100%", ((TextView) view.findViewById(R.id.oneWeek)).getText().toString());
		ProgressBar bar = view.findViewById(R.id.download_progress);
		assertEquals(100, bar.getProgress());
		assertEquals(100, bar.getMax());
		// Files.mismatch returns -1 when the two files are equal byte for byte.
		assertEquals(-1L, Files.mismatch(Paths.get(UpdateChecker.apkPath),
				Paths.get("stubs/server/data/app-update.apk")));
		return notification();
	}

	static Notification notification() {
		return shadowOf((NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1234);
	}

	@Test
	public void updateAtStartDownloadsWithProgressAndOpensInstaller() throws Exception {
		// Version 2 counts as newer, and the text given here is the message the dialog must show.
		StandInServer.setLatestVersion(2, "新版本说明");
		served("com.elvavex", OWN);
		AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
		Notification n = download();
		Intent install = AppRunner.nextStarted(5000);
		Uri apk = Uri.fromFile(new File(UpdateChecker.apkPath));
		File folder = new File(UpdateChecker.apkPath).getParentFile(); // the app's own, not shared storage
		// Compares only the last two path names, which must be the data directory's name followed
		// by files.
		assertEquals(AppRunner.app().getDataDir().getName() + "/files", folder.getParentFile().getName() + "/" + folder.getName());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk, install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Tapping the notification must fire the same install intent, compared through its URI
		// form.
		assertEquals(install.toUri(0), shadowOf(n.contentIntent).getSavedIntent().toUri(0));
	}

	@Test
	public void checkFromSettingsAndForeignSignatureOpensNoInstaller() throws Exception {
		AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
		// Fifty idle passes 20 ms apart let the silent start-up check finish; with no newer
		// version it must show no toast.
		for (int i = 0; i < 50; i++, Thread.sleep(20)) AppRunner.idle(); // the silent check's answer
		assertNull(ShadowToast.getTextOfLatestToast());
		SettingsActivity settings = AppRunner.start(new Intent(AppRunner.app(), SettingsActivity.class));
		settings.findViewById(R.id.ll_setting_version).performClick();
		AppRunner.waitFor("toast", 10000, () -> ShadowToast.shownToastCount() > 0);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		StandInServer.setLatestVersion(2, "新版本说明");
		// Same package name with a different signature: the file downloads but must not be offered
		// for install.
		served("com.elvavex", new Signature("0d0e0f"));
		settings.findViewById(R.id.ll_setting_version).performClick();
		Notification n = download();
		// Waits up to 1 s for any started activity, and none may appear.
		assertNull(AppRunner.nextStarted(1000));
		// The notification's tap intent carries no file either.
		assertNull(shadowOf(n.contentIntent).getSavedIntent().getData());
	}
}
