/*
 * Row holder for image replies: it loads the reply's image file into the row's ImageView at the
 * adapter's thumbnail size and reports taps on it to the adapter with the reply id.
 */
package com.umeng.fb.adapter;

import android.view.View;
import android.widget.ImageView;

import com.umeng.fb.model.Reply;

class ImageReplyHolder extends ReplyHolder {
	ImageView imageView;

	ImageReplyHolder(ReplyAdapter adapter) {
		super(adapter);
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		this.imageView = (ImageView) view.findViewById(com.umeng.fb.res.ReplyViewIds
				.imageId(this.adapter.context));
		// Clicks go through this holder's onClick, which lets the base holder handle them first.
		this.imageView.setOnClickListener(this);
	}

	@Override
	public void showReply(Reply reply) {
		super.showReply(reply);
		this.adapter.imageLoader
				.load(com.umeng.fb.util.AttachmentFiles.imagePath(this.adapter.context, reply.reply_id), this.imageView,
						ReplyAdapter.thumbnailSize(this.adapter, this.adapter.context));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == this.imageView) {
			// The reply id identifies which image was tapped.
			ReplyAdapter.imageClicked(this.adapter, this.reply.reply_id);
		}
	}
}
