/*
 * Stand-in for the AppsFlyer library's log switch: it only keeps whether debug logging is on.
 */
package com.appsflyer;

public class LogTools {

    private static boolean debug;

    public static void setIsDebug(boolean isDebug) {
        debug = isDebug;
    }
}
