// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// Loads a reply's cached image file into an ImageView (ReplyAdapter.imageLoader, used by
// ImageReplyHolder).
package com.umeng.fb.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

class ImageLoader {
    /** maxEdge: an Integer bound in px for the decoded bitmap, or anything else for no bound. */
    void load(String path, ImageView view, Object maxEdge) {
        if (path == null || view == null || !new File(path).isFile()) {
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (maxEdge instanceof Integer && (Integer) maxEdge > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int edge = Math.max(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            while (edge / (sample * 2) >= (Integer) maxEdge) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
