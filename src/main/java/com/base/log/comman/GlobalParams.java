/*
 * Process-wide key/value pairs that attach copies into an event through Event.add, which leaves
 * any key the event already has unchanged.
 */
package com.base.log.comman;

import java.util.HashMap;
import java.util.Map;

public final class GlobalParams {
    private static Map<String, Object> mParams = new HashMap<>();

    public static void put(String key, Object value) {
        mParams.put(key, value);
    }

    public static boolean remove(String key) {
        try {
            mParams.remove(key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void attach(Event event) {
        event.add(mParams);
    }
}
