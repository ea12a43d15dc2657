/*
 * A frame layout that accepts a press only where its background bitmap is not transparent. On the
 * first ACTION_DOWN, it caches the bitmap of the background's current state together with the
 * view's size. Later down events test against that cache, and every other action goes straight to
 * FrameLayout.
 */
package com.elvavex.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MenuViewItem extends FrameLayout {

    private Bitmap bitmap;
    private int width = -1;
    private int height = -1;

    public MenuViewItem(Context context) {
        super(context);
    }

    public MenuViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Width and height start at -1, which marks the cache as empty. The background must be
            // a StateListDrawable whose current state is a BitmapDrawable, or the casts fail. The
            // bitmap comes from the state shown at the first press.
            if (width == -1 || height == -1) {
                StateListDrawable selectorDrawable = (StateListDrawable) getBackground();
                BitmapDrawable bd = (BitmapDrawable) selectorDrawable.getCurrent();
                bitmap = bd.getBitmap();
                width = getWidth();
                height = getHeight();
            }

            // Presses outside the view size captured on the first press, or beyond the bitmap's
            // pixels, are outside the shape and not handled.
            if (bitmap == null || x < 0 || y < 0 || x >= width || y >= height
                    || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
                // Returning false on a down event means this view receives none of the rest of
                // that gesture.
                return false;
            }

            // Touch coordinates index the bitmap directly.
            int color = bitmap.getPixel(x, y);
            if (color == Color.TRANSPARENT) { // 实行区域外不能触摸
                return false;
            } else
                return super.onTouchEvent(event);

        } else
            return super.onTouchEvent(event);
    }
}
