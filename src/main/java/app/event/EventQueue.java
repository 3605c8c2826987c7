/*
 * Holds in-memory events waiting to be sent, shared through one holder instance. Every public
 * method locks the queue, so adds, removals and the stale-event scan don't interleave. Each change
 * first notifies the optional sink. Any exception the sink throws is swallowed, so the list is
 * updated either way.
 */
package app.event;

import com.base.log.comman.Event;
import com.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class EventQueue {

    public static final class Holder {
        public static EventQueue INSTANCE = new EventQueue();
    }

    public EventSink sink;

    public List<Event> events = new ArrayList<>();

    public synchronized int size() {
        return events.size();
    }

    public synchronized void add(Event e) {
        if (this.sink != null) {
            try {
                sink.onAdded(e);
            } catch (Exception ex) {
            }
        }
        this.events.add(e);
        LogUtil.d("event size:" + this.events.size());
    }

    public synchronized void remove(Event e) {
        if (this.sink != null) {
            try {
                sink.onRemoved(e);
            } catch (Exception ex) {
            }
        }
        // List.remove drops only the first element equal to e.
        this.events.remove(e);
        LogUtil.d("event size:" + this.events.size());
    }

    public synchronized void removeAll(List<Event> es) {
        if (this.sink != null) {
            try {
                sink.onRemovedAll(es);
            } catch (Exception ex) {
            }
        }
        this.events.removeAll(es);
        LogUtil.d("event size:" + this.events.size());
    }

    private synchronized List<Event> collectStaleEvents() {
        List<Event> es = new ArrayList<>();
        long now = System.currentTimeMillis();
        int sz = events.size();
        for (int i = 0; i < sz; i++) {
            Event e = events.get(i);
            // The check runs before each add, so up to 21 events can be returned: the loop stops
            // only once 21 are collected.
            if (es.size() > 20)
                break;
            // An event qualifies once more than 20 seconds have passed since its last try; for
            // example, a last try at 1000 and now at 21001 gives 21000 < 21001.
            if (e.getLastTryTime() + 20 * 1000l < now) {
                es.add(e);
            }
        }
        return es;
    }

    /**
     * Returns a new list, so callers can change it without touching the queue; the events
     * themselves are shared.
     */
    public synchronized List<Event> getStaleEvents() {
        return collectStaleEvents();
    }

}
