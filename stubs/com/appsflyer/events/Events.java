/*
 * Stand-in for the AppsFlyer library's event module setup: it only keeps the application context
 * it is started with.
 */
package com.appsflyer.events;

import android.content.Context;

public class Events {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
