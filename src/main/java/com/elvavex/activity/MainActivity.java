/*
 * Home screen with two tabs, each backed by a fragment that is created once and afterwards hidden
 * or shown rather than replaced. The integer extra "FragmentID" picks the tab at start and again
 * on each new intent: 0 is home, 1 is reminders, and any other value selects nothing. Two
 * broadcast receivers, registered in initViews and removed in onDestroy, start and stop a bell
 * animation on the reminder tab; stopBellAnimation puts back the icon and text color that the tab
 * methods last chose. On each resume the screen syncs data and fetches notices unless the stored
 * reminder timestamp already falls on today.
 */
package com.elvavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavex.R;
import com.elvavex.alarm.DataSyncManager;
import com.elvavex.application.MyApplication;
import com.elvavex.home.HomeFragment;
import com.elvavex.home.RemindFragment;
import com.elvavex.util.DateUtils;
import com.elvavex.util.Logger;
import com.elvavex.util.NoticeFetcher;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.UpdateChecker;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView tabOneIcon, tabTwoIcon;
	private TextView tabOneText, tabTwoText;
	
	private HomeFragment homeFragment;
	private RemindFragment remindFragment;
	
	/**
	 * The fragment last shown in fl_content; it stays null until the first switchFragment call.
	 */
	private Fragment currentFragment;
	
	private AnimationDrawable bellAnimation;
	/**
	 * Set by the tab methods so that stopBellAnimation can put back the icon and text color chosen for
	 * the current tab.
	 */
	private int tabTwoIconRes;
	private int tabTwoTextColor;
	/**
	 * Set once an animation has started; stopBellAnimation checks it before it touches
	 * bellAnimation.
	 */
	private boolean bellAnimating = false;
	/**
	 * False until the reminder tab has been shown once, so the first showing skips the reload.
	 */
	private boolean remindShownOnce;
	
	/**
	 * Set by the first back press, and a ResetFlagTask is posted at that moment; while the flag
	 * stays true, the next back press quits the app.
	 */
	boolean exitPending = false;
	/**接收别的页面发起给主页面的广播*/
	private BellMoveReceiver moveBellReceiver;
	private BellStopReceiver stopBellReceiver;
	
	private void initViews() {
		
		homeFragment = new HomeFragment();
		remindFragment = new RemindFragment();
		
		tabOneIcon = (ImageView) findViewById(R.id.iv_tab_home);
		tabTwoIcon = (ImageView) findViewById(R.id.iv_tab_profile);
		tabOneText = (TextView) findViewById(R.id.tv_tab_home);
		tabTwoText = (TextView) findViewById(R.id.tv_tab_profile);
		
		// An intent without the extra gets 0 and opens the home tab.
		int fragmentID = getIntent().getIntExtra("FragmentID", 0);
		selectTab(fragmentID);
		
		findViewById(R.id.ll_home).setOnClickListener(this);
		findViewById(R.id.ll_profile).setOnClickListener(this);
		
		// Both receivers are unregistered in onDestroy, which depends on these fields having been
		// set here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("BELLMOVE");
		moveBellReceiver=new BellMoveReceiver(this);
		registerReceiver(moveBellReceiver, filter);
		
		//接收停止铃声的广播
		IntentFilter filter2=new IntentFilter();
		filter2.addAction("BELLSTOP");
		stopBellReceiver=new BellStopReceiver(this);
		registerReceiver(stopBellReceiver,filter2);
		
	}
	
	private void selectTab(int position) {
		switch (position) {
		case 0:
			showHomeTab();
			break;
		case 1:
			showRemindTab();
			break;
		}
	}
	
	private void showHomeTab() {
		tabOneIcon.setImageResource(R.drawable.icon0);
		tabTwoIconRes = R.drawable.icon1_normal;
		tabTwoIcon.setImageResource(tabTwoIconRes);
		tabOneText.setTextColor(getResources().getColor(R.color.title_bg_color));
		tabTwoTextColor = getResources().getColor(R.color.white_color);
		tabTwoText.setTextColor(tabTwoTextColor);

		switchFragment(homeFragment);
	}
	
	private void showRemindTab() {
		// A running bell is stopped first; the static icon it puts back is then overwritten by the
		// selected-state icon below.
		stopBellAnimation();
		tabOneIcon.setImageResource(R.drawable.icon0_normal);
		tabTwoIconRes = R.drawable.icon1;
		tabTwoIcon.setImageResource(tabTwoIconRes);
		tabOneText.setTextColor(getResources().getColor(R.color.white_color));
		tabTwoTextColor = getResources().getColor(R.color.title_bg_color);
		tabTwoText.setTextColor(tabTwoTextColor);

		switchFragment(remindFragment);
		
		// A hidden fragment is only shown again and not recreated, so every showing after the
		// first calls reload.
		if (remindShownOnce)
			remindFragment.reload();
		remindShownOnce = true;
	}
	
	/**
	 * Swaps the second tab's icon for the animation. tabTwoIconRes is not touched, so stopBellAnimation
	 * can restore the static icon.
	 */
	final void startBellAnimation() {
		tabTwoIcon.setImageResource(R.anim.remind_anim);
		// The cast works only while remind_anim is an animation-list resource, which inflates to
		// an AnimationDrawable.
		bellAnimation = (AnimationDrawable) tabTwoIcon.getDrawable();
		bellAnimation.start();
		bellAnimating = true;
	}
	
	final void stopBellAnimation() {
		// Without a prior startBellAnimation, bellAnimation is null, so stop is only called after an
		// animation was started.
		if (bellAnimating) {
			bellAnimation.stop();
			tabTwoIcon.setImageResource(tabTwoIconRes);
			tabTwoText.setTextColor(tabTwoTextColor);
		}
	}
	
	
	/**
	 * Adds the target to fl_content on its first use and shows it on later uses, hiding the
	 * previous fragment in the same transaction; picking the current fragment again does nothing.
	 * For example, home, then reminders, then home again gives: add home; hide home and add
	 * reminders; hide reminders and show home.
	 */
	public void switchFragment(Fragment targetFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (currentFragment == null) {
			if (!targetFragment.isAdded())
				ft.add(R.id.fl_content, targetFragment).commit();
			else
				ft.show(targetFragment).commit();

			currentFragment = targetFragment;
		} else if (currentFragment != targetFragment) {
			if (!targetFragment.isAdded())
				ft.hide(currentFragment).add(R.id.fl_content, targetFragment).commit();
			else
				ft.hide(currentFragment).show(targetFragment).commit();

			currentFragment = targetFragment;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result code of 101 shows a success toast and refreshes the home profile; the request
		// code is not checked.
		if (resultCode == 101) {
			ToastHelper.showCustomToast(this, "成功修改信息", "");
			if (homeFragment != null)
				homeFragment.showLocalProfile();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (!exitPending) {
			ToastHelper.getInstance().showToast("再按一次退出");
			exitPending = true;
			// Posting to a view runs the task on the main thread 2000 ms later.
			tabOneIcon.postDelayed(new ResetFlagTask(this), 2000);
		} else {
			MyApplication.QuitApp();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_home:
			showHomeTab();
			break;
		case R.id.ll_profile:
			showRemindTab();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		MyApplication.ActivityList.add(this);
		
		// 检查更新
		UpdateChecker.getInstance().checkUpdate(
				this, "http://www.health-remind.example/api/system/update", true);
		
		// Runs after setContentView, because it looks up views in activity_main.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(moveBellReceiver);
		unregisterReceiver(stopBellReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// An existing instance gets the new intent here, so the tab is chosen again from its
		// extra, with home as the default.
		int fragmentID = intent.getIntExtra("FragmentID", 0);
		selectTab(fragmentID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Runs on every resume, before the notice check below.
		DataSyncManager.syncData(this);
		
		SharedPreferences remindPref = getSharedPreferences
				("remind", Activity.MODE_PRIVATE);
		// A missing stamp reads as "0", meaning notices were never fetched, so they are fetched
		// now. Otherwise they are fetched only when DateUtils turns the stamp into a date other
		// than today: a stamp from yesterday triggers a fetch, and one from today does not.
		String stamp = remindPref.getString("stamp", "0");
		Logger.logDebug("时间戳："+stamp);
		Logger.logDebug("执行onResume");
		if (stamp.equals("0")){
			Logger.logDebug("执行downLoadData");
			NoticeFetcher.getInstance().fetchNotices(this, SessionPrefs.getToken(this));
		} else {
			String today = DateUtils.getToday();
			String remind = DateUtils.timestampToDate(stamp);
			Logger.logDebug("today="+today+" | remind="+remind);
			if (!today.equals(remind)) {
				Logger.logDebug("执行downLoadData");
				NoticeFetcher.getInstance().fetchNotices(this, SessionPrefs.getToken(this));
			}
		}
		
	}

}
