/*
 * Full-screen alert page for the reminder whose local id arrives in the "currentLocalID" extra; it
 * turns the screen on and shows over the lock screen. onResume looks up that reminder with
 * LitePal, fills in its type and time, and starts the bell animation, a 30-second timer, the
 * reminder sound service, vibration and a BELLMOVE broadcast. onPause tears these down and sends
 * BELLSTOP so the main screen stops its bell. The wake lock is acquired in onCreate and released
 * in onPause, and showNotification posts a status-bar notice that opens the main screen on its
 * reminder tab.
 */
package com.elvavex.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavex.R;
import com.elvavex.application.MyApplication;
import com.elvavex.bean.DailyRemind;
import com.elvavex.utils.RemindSoundBinder;
import com.elvavex.utils.RemindSoundService;
import com.elvavex.utils.VibratorHelper;

import java.util.List;
import java.util.Timer;

import org.litepal.crud.DataSupport;

/**点亮手机界面的页面*/
public class WakeLockActivity extends BaseActivity {

	/**
	 * onPause releases the lock only while it is held, so a second pause does not release it
	 * twice.
	 */
	private PowerManager.WakeLock mWakeLock;
	private AnimationDrawable remindAnim;
	/**
	 * Null until onResume finds a matching reminder; while it is null, showNotification uses an
	 * empty title and text.
	 */
	private DailyRemind mRemind;
	
	Timer closeTimer;
	Runnable timeoutTask;
	/**
	 * Null until something assigns it; onPause checks for null and for a live binder before it
	 * stops the sound.
	 */
	RemindSoundBinder soundBinder;
	ServiceConnection soundConnection = new WakeServiceConnection(this);
	private NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//唤醒界面
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED /* to show activity above the lock screen */
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON /* to turn on the screen */
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// With ACQUIRE_CAUSES_WAKEUP, acquiring this dim-screen lock also forces the screen on;
		// the tag string is only a label.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
		mWakeLock.acquire();
		setContentView(R.layout.activity_ring);
		MyApplication.ActivityList.add(this);
	}
	/**显示提示的图标*/
	final void showNotification(int localID) {
		String tickerText = "来通知了！";
		long when = System.currentTimeMillis();
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.notification_icon, tickerText, when);
		String content = "";
		String title = "";
		// Type codes 1, 2, 3 and 99 choose the text; any other code leaves the content line empty.
		if (mRemind != null) {
			title = "您在" + mRemind.getDisplayTime() + "有提醒！";
			switch (mRemind.getRemindType()) {
			case 1:
				content = "请测量血糖！";
				break;
			case 2:
				content = "请测量血压！";
				break;
			case 3:
				content = "请服药！";
				break;
			case 99:
				content = "有提醒哦！";
				break;
			default:
				break;
			}
		}
		Intent i = new Intent();
		i.setAction("com.elvavex.MainActivity");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FragmentID 1 is the extra that MainActivity reads to select its reminder tab, in
		// initViews for a new instance or in onNewIntent for an existing one.
		i.putExtra("FragmentID", 1);
		// With request code 0 and no flags, an existing PendingIntent for an equal intent is
		// returned as it is.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				WakeLockActivity.this, 0, i, 0);
		notification.contentIntent = pendingIntent;
		notification.setLatestEventInfo(this, title, content, pendingIntent);
		//FLAG_AUTO_CANCEL表明当通知被用户点击时，通知将被清除。
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// localID serves as the notification id, so a second notice for the same reminder replaces
		// the first.
		notificationManager.notify(localID, notification);
	}
	@Override
	protected void onPause() {
		// Undoes what onResume starts: animation, timeout timer, sound, service binding, vibration
		// and wake lock.
		remindAnim.stop();
		// closeTimer and remindAnim are both set in onResume, which always runs before onPause.
		closeTimer.cancel();
		if(soundBinder!=null&&soundBinder.isBinderAlive())
			soundBinder.stopSound();
		// Paired with the bindService call in onResume; each resume binds again.
		unbindService(soundConnection);
		VibratorHelper.cancelVibrate();
		// 通知主页面停止提醒图标动画
		sendBroadcast(new Intent("BELLSTOP"));
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		super.onPause();
	}
	/** onResume方法里的代码会在main组件恢复时运行 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// A missing extra reads as 0. If no reminder has that id, the text views keep their layout
		// text, but the animation, sound, vibration and timer still start.
		final int currentLocalID = intent.getIntExtra("currentLocalID", 0);
		// 接到通知了，得到localID,采用litepal的查询方式
		List<DailyRemind> queryRemind = DataSupport
				.where("localId=?", currentLocalID + "").find(DailyRemind.class);
		if (queryRemind.size() > 0) {
			mRemind = queryRemind.get(0);
			TextView remindType = (TextView) this
					.findViewById(R.id.tv_remindtype);
			String typeString = "";
			// Types 1 to 3 use string resources, 99 shows the reminder's own content, and any
			// other type leaves the text empty.
			switch (mRemind.getRemindType()) {
			case 1:
				typeString = getResources().getString(R.string.remind_glucose);
				break;
			case 2:
				typeString = getResources().getString(R.string.remind_pressure);
				break;
			case 3:
				typeString = getResources()
						.getString(R.string.remind_medicine);
				break;
			case 99:
				typeString = mRemind.getContent();
				break;
			default:
				break;
			}
			remindType.setText(typeString);
			TextView remindTime = (TextView) this
					.findViewById(R.id.tv_remindtime);
			remindTime.setText(mRemind.getDisplayTime());
		}
		ImageView iv = (ImageView) this.findViewById(R.id.iv_remindanim);
		iv.setImageResource(R.anim.remind_anim);
		remindAnim = (AnimationDrawable) iv.getDrawable();
		remindAnim.start();
		// timeoutTask is rebuilt here with the reminder id, and the new timer runs a
		// TimeoutTimerTask once after 30000 ms; onPause cancels it if the page leaves first.
		timeoutTask = new FinishAfterTask(this,currentLocalID);
		closeTimer=new Timer();
		closeTimer.schedule(new TimeoutTimerTask(this), 30000);
		findViewById(R.id.btn_gomain).setOnClickListener(new GoMainClickListener(this));
		findViewById(R.id.btn_cancelremind).setOnClickListener(new CancelClickListener(this));
		//启用手机铃声和震动
		Intent serviceIntent=new Intent(this, RemindSoundService.class);
		// The service is started as well as bound, so it keeps running after the unbind in onPause
		// until something stops it.
		startService(serviceIntent);
		bindService(serviceIntent, soundConnection, BIND_AUTO_CREATE);
		// Sixty entries of 1500 ms each, 60 × 1500 = 90000 ms in all.
		final long[] pattern = new long[60];
		for (int i = 0; i < 60; i++) {
			pattern[i] = 1500;
		}
		VibratorHelper.vibrate(this, pattern, false);
		// 通知主页面开始提醒图标动画
		sendBroadcast(new Intent("BELLMOVE"));
	}

}
