/*
 * When a symptom row is tapped, returns the activity's selectedPart as subtype and the tapped
 * symptom string as symptom with result code 10, then finishes the activity.
 */
package com.elvavex.record;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SymptomItemClickListener implements AdapterView.OnItemClickListener {
	final SymptomRecord activity;

	SymptomItemClickListener(SymptomRecord activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("subtype", this.activity.selectedPart);
		intent.putExtra("symptom", (String) this.activity.symptoms.get(position));
		this.activity.setResult(10, intent);
		this.activity.finish();
	}
}
