/*
 * Reads the current display density from the context's resources, for turning dp sizes into
 * pixels.
 */
package com.base.util.ui;

import android.content.Context;

public final class ScreenUtils {

    /**
     * Display density: pixels per dp, e.g. 2.0 on an xhdpi screen.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
