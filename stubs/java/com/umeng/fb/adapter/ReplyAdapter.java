// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// State shared by the reply rows AudioReplyHolder and ImageReplyHolder.
package com.umeng.fb.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.umeng.fb.audio.AudioAgent;

class ReplyAdapter {
    Context context;
    AudioAgent audioAgent;
    AnimationDrawable playingAnimation;
    ImageLoader imageLoader = new ImageLoader();
    /** reply_id of the image the user tapped last. */
    String lastOpened;

    ReplyAdapter(Context context) {
        this.context = context;
    }

    /** Width in px of an audio bubble for a clip of the given length. */
    int audioBubbleWidth(Context context, int seconds) {
        int dp = Math.min(60 + 3 * Math.max(seconds, 0), 200);
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Stops the running play animation (playingAnimation is kept, so a tap on the same row is
     * recognised).
     */
    void stopPlayAnimation() {
        if (playingAnimation != null) {
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
    }

    /** Largest thumbnail edge in px, passed to ImageLoader.load. */
    static Object thumbnailSize(ReplyAdapter adapter, Context context) {
        return Integer.valueOf((int) (120 * context.getResources().getDisplayMetrics().density));
    }

    /** An image reply was tapped. */
    static void imageClicked(ReplyAdapter adapter, String replyId) {
        adapter.lastOpened = replyId;
    }
}
