/*
 * Keeps one static EventTracker; each setTracker call replaces the previous one.
 */
package core;

import tracking.EventTracker;

public class Analytics {

    private static EventTracker tracker;

    public static void setTracker(EventTracker eventTracker) {
        tracker = eventTracker;
    }
}
