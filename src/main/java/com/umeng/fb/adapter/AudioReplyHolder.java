/*
 * Row holder for audio replies: it shows the clip length, sizes the bubble by that length, and
 * toggles playback when the bubble is tapped. Playback state lives on the shared adapter, which
 * holds one audio agent and one playing animation, so only one row animates at a time.
 */
package com.umeng.fb.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.audio.AudioAgent;
import com.umeng.fb.model.Reply;

class AudioReplyHolder extends ReplyHolder {
	View bubbleView;
	View animationView;
	TextView durationView;

	AudioReplyHolder(ReplyAdapter adapter) {
		super(adapter);
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		this.bubbleView = view.findViewById(com.umeng.fb.res.ReplyViewIds.audioBubbleId(this.adapter.context));
		this.animationView = view.findViewById(com.umeng.fb.res.ReplyViewIds.playAnimationId(this.adapter.context));
		this.durationView = (TextView) view
				.findViewById(com.umeng.fb.res.ReplyViewIds.durationId(this.adapter.context));
		// This holder receives bubble clicks, and onClick tells them apart by comparing the view.
		this.bubbleView.setOnClickListener(this);
	}

	@Override
	public void showReply(Reply reply) {
		super.showReply(reply);
		// The duration is truncated to an integer and followed by a double-quote mark; for
		// example, 12.7 shows as 12".
		this.durationView.setText(((int) reply.audio_duration) + "\"");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				this.adapter.audioBubbleWidth(this.adapter.context, (int) reply.audio_duration),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.bubbleView.setLayoutParams(layoutParams);
		if (!com.umeng.fb.common.DeviceFeatures.getInstance(this.adapter.context).hasMicrophone()) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == this.bubbleView) {
			// The agent is created on the first bubble tap and then shared by every row through
			// the adapter.
			if (this.adapter.audioAgent == null) {
				this.adapter.audioAgent = AudioAgent
						.getInstance(this.adapter.context);
			}
			// Any running animation stops first, so a tap on a different row switches playback to
			// that row.
			this.adapter.stopPlayAnimation();
			AnimationDrawable background = (AnimationDrawable) this.animationView
					.getBackground();
			if (this.adapter.audioAgent.getPlayStatus()) {
				this.adapter.audioAgent.stopPlayer();
				// tapping the clip that is already playing only stops it
				if (this.adapter.playingAnimation != null && background.equals(this.adapter.playingAnimation)) {
					return;
				}
			}
			// The tapped row's animation becomes the adapter's current one, and its clip starts by
			// reply id.
			this.adapter.playingAnimation = background;
			this.adapter.playingAnimation.start();
			this.adapter.audioAgent.startPlay(this.reply.reply_id);
		}
	}
}
