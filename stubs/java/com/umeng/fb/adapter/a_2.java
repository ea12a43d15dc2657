// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// State shared by the reply rows e and g. No private members on purpose: javac must not add
// access$NNN methods next to the hand-written access$000/access$500 that g calls.
package com.umeng.fb.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.umeng.fb.audio.AudioAgent;

class a_2 {
    Context g;
    AudioAgent h_2;
    AnimationDrawable e_2;
    ImageLoader i = new ImageLoader();
    /** reply_id of the image the user tapped last. */
    String lastOpened;

    a_2(Context context) {
        g = context;
    }

    /** Width in px of an audio bubble for a clip of the given length. */
    int a(Context context, int seconds) {
        int dp = Math.min(60 + 3 * Math.max(seconds, 0), 200);
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Stops the running play animation (e_2 is kept so a tap on the same row is recognised). */
    void c() {
        if (e_2 != null) {
            e_2.stop();
            e_2.selectDrawable(0);
        }
    }

    /** Largest thumbnail edge in px, passed to ImageLoader.a. */
    static Object access$000(a_2 adapter, Context context) {
        return Integer.valueOf((int) (120 * context.getResources().getDisplayMetrics().density));
    }

    /** An image reply was tapped. */
    static void access$500(a_2 adapter, String replyId) {
        adapter.lastOpened = replyId;
    }
}
