// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// One feedback message.
package com.umeng.fb.model;

public class Reply {
    public String reply_id;
    public String content;
    /** Seconds, for audio replies. */
    public float audio_duration;
}
