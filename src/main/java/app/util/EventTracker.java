/*
 * Static pass-throughs that forward each event, with its id and an optional label or attribute
 * map, unchanged to Umeng's MobclickAgent, keeping no state of their own.
 */
package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 *<p>umengEvent相关事件接口.</p>
 *
 */
public class EventTracker {

    public static void onEvent(Context context, String id, String label) {
        MobclickAgent.onEvent(context, id, label);
    }

    public static void onEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    public static void onEvent(Context context, String id, Map<String, String> m) {
        MobclickAgent.onEvent(context, id, m);
    }

    /**
     * du is passed through as the event's numeric value.
     */
    public static void onEventValue(Context context, String id, Map<String, String> m, int du) {
        MobclickAgent.onEventValue(context, id, m, du);
    }
}
