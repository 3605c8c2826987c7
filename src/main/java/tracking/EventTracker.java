/*
 * Analytics sink taking an event by id alone, with a label, with string params, or with params and
 * an int du.
 */
package tracking;

import android.content.Context;

import java.util.Map;

public interface EventTracker {

    void onEvent(Context context, String eventId);

    void onEvent(Context context, String eventId, String label);

    void onEvent(Context context, String eventId, Map<String, String> params);

    void onEventValue(Context context, String eventId, Map<String, String> map, int du);
}
