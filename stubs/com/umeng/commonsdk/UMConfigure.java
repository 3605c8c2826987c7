/*
 * Stand-in for the Umeng common SDK setup: it keeps the channel it was set up with and every
 * call, in order, as a readable line in a list a run can read.
 */
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** Every call made, oldest first, e.g. "init(key, en_US, 1, null)". */
    public static final List<String> calls = new ArrayList<String>();

    /** The channel given to the last init call. */
    public static String channel;

    /**
     * This only records the call, while the real init starts the Umeng SDK with this app key and
     * channel.
     */
    public static synchronized void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.channel = channel;
        calls.add("init(" + appKey + ", " + channel + ", " + deviceType + ", " + pushSecret + ")");
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        calls.add("setLogEnabled(" + enabled + ")");
    }
}
