/*
 * Scales a bitmap to a target size.
 */
package com.base.util.ui;

import android.graphics.Bitmap;

public final class DrawableUtil {

    /**
     * A new bitmap scaled (with filtering) to exactly w x h; the source is left unchanged.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        // A w or h of 0 or less makes createScaledBitmap throw IllegalArgumentException.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
