/*
 * Static store for the application context, set by holdContext and read anywhere through get().
 */
package com.base.log.config;

import android.content.Context;

/**
 * Keeps the application context for code that is not handed one. get() is null until
 * holdContext has run.
 */
public final class ApplicationContextHolder {
    private static Context context;

    /**
     * Only the application context is kept, so an Activity passed in is not held.
     */
    public static void holdContext(Context ctx) {
        // ctx must be non-null, and a later call replaces the stored context.
        context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
