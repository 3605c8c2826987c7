/*
 * Callbacks that let a listener mirror each add, single removal and batch removal of queued
 * events.
 */
package app.event;

import com.base.log.comman.Event;

import java.util.List;

/**
 * Told of each change to EventQueue before the queue's list changes.
 */
public interface EventSink {

    void onAdded(Event e);

    void onRemoved(Event e);

    void onRemovedAll(List<Event> es);
}
