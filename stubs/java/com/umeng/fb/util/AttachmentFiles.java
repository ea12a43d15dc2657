// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// File locations of reply attachments.
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class AttachmentFiles {
    /** Path of the cached image of a reply. */
    public static String imagePath(Context context, String replyId) {
        return new File(new File(context.getCacheDir(), "fb_images"), replyId).getAbsolutePath();
    }
}
