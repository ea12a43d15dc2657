package com.elvavex.record;

/** One text row per common phrase, in the order of record.phrases. */
class PhraseAdapter extends TextRowAdapter {
	PhraseAdapter(HealthRecord record) {
		super(record, record.phrases);
	}
}
