package com.elvavex.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.elvavex.R;

public class RemindSoundService extends Service {
	private MediaPlayer player;

	public void startSound() {
		// A fresh player on each call lets the sound restart after stopSound; the last one is
		// released first, which also stops it if it still plays.
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(this, R.raw.door_bell);
		player.start();
	}

	public void stopSound() {
		// Before any startSound, player is null and this does nothing.
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new RemindSoundBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
