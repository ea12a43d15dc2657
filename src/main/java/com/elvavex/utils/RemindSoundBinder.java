/*
 * Binder returned to clients of RemindSoundService that forwards start and stop calls to that
 * service instance.
 */
package com.elvavex.utils;

import android.os.Binder;

public class RemindSoundBinder extends Binder {
	final RemindSoundService service;

	public RemindSoundBinder(RemindSoundService service) {
		this.service = service;
	}

	public void startSound() {
		service.startSound();
	}

	public void stopSound() {
		service.stopSound();
	}
}
