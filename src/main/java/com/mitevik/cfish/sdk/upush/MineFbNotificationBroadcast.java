/*
 * Receives notification action broadcasts, reads a message string and an int action code from the
 * intent extras, and branches on the code. A click records an analytics event when SessionHolder
 * has an activity, writes a debug line and opens the activity class registered in SessionHolder,
 * passing the message along; a dismiss only writes a debug line. Any other code, including the
 * NO_ACTION fallback for a missing extra, is ignored.
 */
package com.mitevik.cfish.sdk.upush;

import codec.StringDecoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.session.SessionHolder;
import app.util.DebugLogger;
import app.util.EventTracker;

public class MineFbNotificationBroadcast extends BroadcastReceiver {
    /**
     * Public and not final; senders must build the broadcast with these same keys for the extras
     * to be read.
     */
    public static String EXTRA_ACTION_KEY = StringDecoder.decode(new byte[]{}, "");
    public static String EXTRA_MESSAGE_KEY = StringDecoder.decode(new byte[]{}, "");

    public static final int NO_ACTION = -1;
    public static final int ACTION_CLICK = 10;
    public static final int ACTION_DISMISS = 11;

    @Override
    public void onReceive(Context context, Intent intent) {

        String msg = StringDecoder.decode(new byte[]{}, "");
        // msg keeps its default when the extra is absent; an extra present with a null value sets
        // msg to null.
        if (intent.hasExtra(EXTRA_MESSAGE_KEY)) {
            msg = intent.getStringExtra(EXTRA_MESSAGE_KEY);
        }

        int action = intent.hasExtra(EXTRA_ACTION_KEY) ? intent.getIntExtra(EXTRA_ACTION_KEY, NO_ACTION) : NO_ACTION;
        switch (action) {
            case ACTION_CLICK:
                if (null != SessionHolder.activity) {
                    EventTracker.onEvent(SessionHolder.activity, StringDecoder.decode(new byte[]{}, ""), msg);
                }
                DebugLogger.d(StringDecoder.decode(new byte[]{}, ""));
                launchTargetActivity(context, msg);
                break;
            case ACTION_DISMISS:
                DebugLogger.d(StringDecoder.decode(new byte[]{}, ""));
                break;
        }
    }

    private void launchTargetActivity(Context context, String value) {
        // Does nothing when no activity class has been registered in SessionHolder.
        if (SessionHolder.activityClass != null) {
            Intent intent = new Intent(context, SessionHolder.activityClass);
            // An empty or null message is not attached.
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra(StringDecoder.decode(new byte[]{}, ""), value);
            }
            // NEW_TASK is needed because a receiver's Context is not an activity; CLEAR_TOP reuses
            // an existing instance and removes activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

}
