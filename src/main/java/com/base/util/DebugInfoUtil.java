/*
 * Reports whether the running app is marked debuggable by testing one bit of its application
 * flags.
 */
package com.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DebugInfoUtil {

    /**
     * True when the app is built debuggable (android:debuggable).
     */
    public static boolean isDebugEnable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
