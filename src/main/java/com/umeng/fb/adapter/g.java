package com.umeng.fb.adapter;

import android.view.View;
import android.widget.ImageView;

import com.umeng.fb.model.Reply;

class g extends f {
	ImageView a;
	final a_2 b;

	g(a_2 adapter) {
		super(adapter);
		b = adapter;
	}

	@Override
	public void a(View view) {
		super.a(view);
		// The image view is its own click target.
		this.a = (ImageView) view.findViewById(com.umeng.fb.res.e
				.B(this.b.g));
		this.a.setOnClickListener(this);
	}

	@Override
	public void a(Reply reply) {
		super.a(reply);
		this.b.i
				.a(com.umeng.fb.util.c.b(this.b.g, reply.reply_id), this.a,
						a_2.access$000(this.b, this.b.g));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only taps on the image go on to the adapter; other views get the base handling.
		if (v == this.a) {
			a_2.access$500(this.b, this.i.reply_id);
		}
	}
}
