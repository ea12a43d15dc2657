package com.umeng.fb.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.audio.AudioAgent;
import com.umeng.fb.model.Reply;

/**
 * Row holder for an audio reply: a play button, an animated view and a duration label.
 */
class e extends f {
	View a;
	View b_2;
	TextView c;
	final a_2 d;

	e(a_2 adapter) {
		super(adapter);
		d = adapter;
	}

	@Override
	public void a(View view) {
		super.a(view);
		this.a = view.findViewById(com.umeng.fb.res.e.y(this.d.g));
		this.b_2 = view.findViewById(com.umeng.fb.res.e.z(this.d.g));
		this.c = (TextView) view
				.findViewById(com.umeng.fb.res.e.A(this.d.g));
		this.a.setOnClickListener(this);
	}

	@Override
	public void a(Reply reply) {
		super.a(reply);
		// The duration is cut to an int before display, e.g. 12.7 shows as 12".
		this.c.setText(((int) reply.audio_duration) + "\"");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				this.d.a(this.d.g, (int) reply.audio_duration), -2);
		this.a.setLayoutParams(layoutParams);
		if (!com.umeng.fb.common.b.a(this.d.g).d()) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == this.a) {
			if (this.d.h_2 == null) {
				this.d.h_2 = AudioAgent
						.getInstance(this.d.g);
			}
			this.d.c();
			// The background must be an AnimationDrawable, or this cast throws.
			AnimationDrawable background = (AnimationDrawable) this.b_2
					.getBackground();
			// Any clip already playing is stopped first, so only one plays at a time.
			if (this.d.h_2.getPlayStatus()) {
				this.d.h_2.stopPlayer();
				// tapping the clip that is already playing only stops it
				if (this.d.e_2 != null && background.equals(this.d.e_2)) {
					return;
				}
			}
			// Stored so a later tap on the same row is recognised.
			this.d.e_2 = background;
			this.d.e_2.start();
			this.d.h_2.startPlay(this.i.reply_id);
		}
	}
}
