/*
 * Shows the static terms layout. start opens it from a context without adding any intent flags,
 * and btn_back closes it; btn_back's single View parameter matches the signature of a layout click
 * handler.
 */
package com.elvavex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvavex.R;

public class TermsAty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_terms);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, TermsAty.class);
		context.startActivity(intent);
	}
	
	public void btn_back(View v) {
		finish();
	}
	
}
