/*
 * Hides the reminder banner and stores ifRemind as false, so setupRemindToggle leaves the banner
 * hidden on later views.
 */
package com.elvavex.home;

import android.content.SharedPreferences;
import android.view.View;

class RemindToggleListener implements View.OnClickListener {
	final RemindFragment fragment;
	private final View toggleView;
	private final SharedPreferences pres;

	RemindToggleListener(RemindFragment fragment, View toggleView,
			SharedPreferences pres) {
		this.fragment = fragment;
		this.toggleView = toggleView;
		this.pres = pres;
	}

	@Override
	public void onClick(View v) {
		toggleView.setVisibility(View.GONE);
		SharedPreferences.Editor editor = pres.edit();
		editor.putBoolean("ifRemind", false);
		// commit writes the change synchronously before returning.
		editor.commit();
	}
}
