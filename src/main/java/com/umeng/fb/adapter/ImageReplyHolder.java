package com.umeng.fb.adapter;

import android.view.View;
import android.widget.ImageView;

import com.umeng.fb.model.Reply;

class ImageReplyHolder extends ReplyHolder {
	ImageView a;

	ImageReplyHolder(ReplyAdapter adapter) {
		super(adapter);
	}

	@Override
	public void a(View view) {
		super.a(view);
		// The image view is its own click target.
		this.a = (ImageView) view.findViewById(com.umeng.fb.res.e
				.imageId(this.adapter.context));
		this.a.setOnClickListener(this);
	}

	@Override
	public void a(Reply reply) {
		super.a(reply);
		this.adapter.imageLoader
				.load(com.umeng.fb.util.c.imagePath(this.adapter.context, reply.reply_id), this.a,
						ReplyAdapter.thumbnailSize(this.adapter, this.adapter.context));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only taps on the image go on to the adapter; other views get the base handling.
		if (v == this.a) {
			ReplyAdapter.imageClicked(this.adapter, this.reply.reply_id);
		}
	}
}
