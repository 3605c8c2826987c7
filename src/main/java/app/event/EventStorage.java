/*
 * Keeps a SQLite copy of queued events. Each add inserts a row holding the event's uuid and its
 * data as text, and each removal deletes rows by uuid. loadEvents rebuilds events from the stored
 * text in row order. Every write runs on the caller's thread through the helper's writable
 * database.
 */
package app.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.base.log.comman.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Mirrors the event queue into tb_event, one row per event keyed by its log_id, so events not yet
 * uploaded survive a restart. Only the event's data is kept; try counts start again at 0.
 */
public final class EventStorage implements EventSink {
    private static final String TABLE = "tb_event";

    private final AnalyticsDbHelper dbHelper;

    public EventStorage(Context context) {
        // The helper keeps its context, so an Activity passed in is not held.
        dbHelper = new AnalyticsDbHelper(context.getApplicationContext());
    }

    @Override
    public void onAdded(Event e) {
        ContentValues values = new ContentValues();
        values.put("uuid", e.getUuid());
        // The data is stored as its toString text, and loadEvents later passes that same text back
        // to the Event constructor.
        values.put("content", e.getData().toString());
        dbHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    @Override
    public void onRemoved(Event e) {
        // Deletes every row with this uuid; an event that has no row deletes nothing and raises no
        // error.
        dbHelper.getWritableDatabase().delete(TABLE, "uuid = ?", new String[]{e.getUuid()});
    }

    @Override
    public void onRemovedAll(List<Event> es) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Each event is its own delete statement, and an empty list touches nothing.
        for (Event e : es) {
            db.delete(TABLE, "uuid = ?", new String[]{e.getUuid()});
        }
    }

    /**
     * All stored events, oldest first.
     */
    public List<Event> loadEvents() {
        List<Event> events = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"content"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                events.add(new Event(cursor.getString(0)));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if building an Event throws.
            cursor.close();
        }
        return events;
    }
}
