/*
 * Opens SettingsActivity when the settings button is tapped, using the fragment's host activity as
 * the intent's context.
 */
package com.elvavex.home;

import android.content.Intent;
import android.view.View;

import com.elvavex.activity.SettingsActivity;

class SettingsClickListener implements View.OnClickListener {
	final RemindFragment fragment;

	SettingsClickListener(RemindFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(),
				SettingsActivity.class));
	}
}
