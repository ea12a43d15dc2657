package com.elvavex.record;

/** One text row per symptom of the chosen body part, in the order of activity.symptoms. */
class SymptomAdapter extends TextRowAdapter {
	SymptomAdapter(SymptomRecord activity) {
		super(activity, activity.symptoms);
	}
}
