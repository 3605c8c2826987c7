/*
 * Stand-in for the Umeng analytics agent: every call is kept, in order, as a readable line
 * naming the call and its arguments, in a list a run can read.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** Every call made, oldest first, e.g. "onEvent(launch, home)". */
    public static final List<String> calls = new ArrayList<String>();

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void onEvent(Context context, String eventId) {
        // Nothing is sent anywhere here, while the real agent queues each event and uploads it to
        // Umeng.
        record("onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent(" + eventId + ", " + label + ")");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record("onEvent(" + eventId + ", " + params + ")");
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        record("onEventValue(" + eventId + ", " + params + ", " + value + ")");
    }

    public static void onPause(Context context) {
        record("onPause(" + context.getClass().getName() + ")");
    }

    public static void onResume(Context context) {
        record("onResume(" + context.getClass().getName() + ")");
    }

    public static void onProfileSignIn(String userId) {
        record("onProfileSignIn(" + userId + ")");
    }

    public static void reportError(Context context, String error) {
        record("reportError(" + error + ")");
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        record("setScenarioType(" + type + ")");
    }

    private static synchronized void record(String call) {
        calls.add(call);
    }
}
