// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// View ids of the reply rows: plain ids (outside aapt's 0x7f/0x01 ranges) that code-built row
// views set with View.setId.
package com.umeng.fb.res;

import android.content.Context;

public class ReplyViewIds {
    /** Audio bubble (click target). */
    public static int audioBubbleId(Context context) {
        return 0x00fb0001;
    }

    /** View whose background is the play AnimationDrawable. */
    public static int playAnimationId(Context context) {
        return 0x00fb0002;
    }

    /** Duration label. */
    public static int durationId(Context context) {
        return 0x00fb0003;
    }

    /** Image of an image reply. */
    public static int imageId(Context context) {
        return 0x00fb0004;
    }
}
