/*
 * Holds the four child views of one count row, so a recycled row needs no findViewById calls.
 */
package com.elvavex.history;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class MedicineCountViewHolder
{
	final MedicineHistory activity;
	
	MedicineCountViewHolder(MedicineHistory activity)
	{
		this.activity = activity;
	}

	ProgressBar progressBar;
	TextView titleView, countView;
	ImageView iconView;

}
