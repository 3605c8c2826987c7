/*
 * End-to-end tests of JMData's event pipeline. Events pass through EventQueue into EventStorage,
 * and EventManager.flushEvents uploads them to a LogServer on 127.0.0.1. The tests check both what
 * the server received and what is left in the queue. Server and queue are static and shared, so
 * each test uses its own event names and finds events by "ev" rather than by position. Uploads run
 * on background threads, so results are polled with await.
 */
package com.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.base.log.comman.Event;
import com.base.log.config.JMConfiguration;
import com.base.log.exception.ApiException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.event.EventQueue;
import app.event.EventStorage;
import logserver.LogServer;

/**
 * JMData as the game calls it, against the log server stand-in on loopback. JMData.init runs once
 * per sandbox, so the first test to run starts the server and inits (with one event kept in the
 * table as an earlier run would have left it); every test then uses that one init.
 */
@RunWith(RobolectricTestRunner.class)
public class JMDataTest {
    static final String KEY = "test-sign-key";
    /**
     * The queue singleton, whose events list and sink the tests read directly.
     */
    static final EventQueue QUEUE = EventQueue.Holder.INSTANCE;
    /**
     * Static so it outlives each test instance; null means init has not yet run in this sandbox.
     */
    static LogServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        if (server == null) {
            // The server gets the same KEY as configuration.signKey, and its port from getPort
            // goes into baseUrl.
            server = new LogServer(0, KEY);
            server.start();
            new EventStorage(context).onAdded(new Event("earlier_run", context));
            JMConfiguration configuration = new JMConfiguration();
            configuration.productName = "fish";
            configuration.projectName = "game";
            configuration.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
            configuration.signKey = KEY;
            JMData.init(context, configuration);
            // An upload made while the time request is out is dropped, so let it finish first, then
            // send what init loaded back so no later test's failures touch it.
            await(() -> new Event("probe", context).getData().has("server_time"));
            EventManager.getInstance().flushEvents(context);
            // Waiting for an empty queue makes sure earlier_run has left before any test begins.
            await(() -> QUEUE.size() == 0);
        }
        // Every test starts with the server answering normally, undoing the 500 set by the failure
        // test.
        server.setErrorStatus(0);
    }

    @Test
    public void eventsAreQueuedStoredUploadedSignedAndRemoved() throws Exception {
        Map<String, Object> properties = new HashMap<>();
        properties.put("level", 7);
        JMData.onEvent("upload_a", properties);
        JMData.onEvent("upload_b", null);
        EventStorage table = (EventStorage) QUEUE.sink;
        // Only the later event is awaited; the next assertion expects upload_a, sent first, to be
        // in the table too by then.
        assertTrue(await(() -> queued("upload_b") != null));
        assertTrue(names(table.loadEvents()).containsAll(Arrays.asList("upload_a", "upload_b")));

        EventManager.getInstance().flushEvents(context);
        // Requires upload_b to be both received and gone from the queue, so removal after a
        // successful upload is checked.
        assertTrue(await(() -> received("upload_b") != null && queued("upload_b") == null));
        JSONObject a = received("upload_a");
        assertEquals(7, a.getInt("level"));
        // has() checks only presence, so each of these fields must exist on the uploaded event,
        // whatever its value.
        for (String field : new String[]{"imei", "android_id", "mac", "idfa", "oaid", "log_id", "time"}) {
            assertTrue(field, a.has(field));
        }
        // event_index counts up by one per event; for example, if upload_a has 41, upload_b has
        // 42.
        assertEquals(a.getInt("event_index") + 1, received("upload_b").getInt("event_index"));
        assertNull(queued("upload_a"));
        assertFalse(names(table.loadEvents()).contains("upload_a"));
        // received searches everything the server has had, so earlier_run, uploaded by setUp's
        // flush, is still found here.
        assertTrue(received("earlier_run") != null);
    }

    @Test
    public void twentyQueuedEventsAreUploadedWithoutAFlush() {
        // No flush is called, so an arrival shows that twenty queued events start an upload on
        // their own.
        for (int i = 0; i < 20; i++) {
            JMData.onEvent("burst_" + i, null);
        }
        assertTrue(await(() -> received("burst_0") != null));
    }

    @Test
    public void failedUploadKeepsEventsWithATryAndDropsThemAtTheTenth() {
        // Every upload gets HTTP 500 until the next setUp resets it.
        server.setErrorStatus(500);
        JMData.onEvent("fail_once", null);
        JMData.onEvent("fail_tenth", null);
        assertTrue(await(() -> queued("fail_tenth") != null));
        // Nine earlier failed tries, long ago (a retry waits 20 s of wall time, as the queue counts).
        for (int i = 0; i < 9; i++) {
            // Each call records one try at time 0, so fail_tenth holds 9 tries and is due. The
            // flush's failure brings it to 10 and drops it, while fail_once goes from 0 to 1 try
            // and is kept.
            queued("fail_tenth").increaseTryTime(0);
        }

        EventManager.getInstance().flushEvents(context);
        assertTrue(await(() -> queued("fail_tenth") == null));
        assertEquals(1, queued("fail_once").getTryTimes());
        List<String> stored = names(((EventStorage) QUEUE.sink).loadEvents());
        assertTrue(stored.contains("fail_once"));
        assertFalse(stored.contains("fail_tenth"));
        assertNull(received("fail_once"));
    }

    @Test
    public void eventsMadeAfterTheTimeSyncCarryServerTime() throws Exception {
        JMData.onEvent("timed", null);
        EventManager.getInstance().flushEvents(context);
        assertTrue(await(() -> received("timed") != null));
        // server_time is a string of seconds, compared with the device clock in seconds and
        // allowed to differ by at most 5.
        long serverTime = Long.parseLong(received("timed").getString("server_time"));
        assertTrue(Math.abs(serverTime - System.currentTimeMillis() / 1000) <= 5);
    }

    @Test
    public void onEventWithJsonNamesTheEventByEvAndRejectsBadJson() throws Exception {
        // The "ev" field names the event; other fields, such as stage, are sent as its params.
        JMData.onEventWithJSON("{\"ev\":\"from_json\",\"stage\":\"boss\"}");
        EventManager.getInstance().flushEvents(context);
        assertTrue(await(() -> received("from_json") != null));
        assertEquals("boss", received("from_json").getString("stage"));

        // One string is not valid JSON and the other has no ev; both must throw ApiException.
        for (String bad : new String[]{"{\"ev\":", "{\"stage\":\"boss\"}"}) {
            try {
                JMData.onEventWithJSON(bad);
                fail(bad);
            } catch (ApiException expected) {
            }
        }
    }

    @Test
    public void globalParamsJoinLaterEventsWithoutOverwritingTheirOwn() throws Exception {
        Map<String, Object> globals = new HashMap<>();
        globals.put("g_map", 2);
        globals.put("mine", "global");
        JMData.setGlobalParams(globals);
        // The JSON form adds to the globals set from the map rather than replacing them, since
        // both g_map and g_json reach with_globals.
        JMData.setGlobalParams("{\"g_json\":\"j\"}");
        try {
            JMData.setGlobalParams("{\"g_bad\":");
            fail();
        } catch (ApiException expected) {
        }
        Map<String, Object> own = new HashMap<>();
        own.put("mine", "event");
        JMData.onEvent("with_globals", own);
        // Every global is removed, so without_globals must carry none of them.
        for (String key : new String[]{"g_map", "mine", "g_json"}) {
            JMData.removeGlobalParam(key);
        }
        JMData.onEvent("without_globals", null);

        EventManager.getInstance().flushEvents(context);
        assertTrue(await(() -> received("without_globals") != null));
        JSONObject with = received("with_globals");
        assertEquals(2, with.getInt("g_map"));
        assertEquals("j", with.getString("g_json"));
        // The event's own mine wins over the global with the same key.
        assertEquals("event", with.getString("mine"));
        assertFalse(received("without_globals").has("g_map"));
        assertFalse(received("without_globals").has("mine"));
    }

    @Test
    public void sessionStartsAndEndsWithTheHeartbeatOnlyPastTheInterval() {
        // Heartbeat messages on the main looper run only as idleFor advances its clock, which lets
        // the test step time.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int before = server.getEvents().size();
        JMData.onResume();
        // Steps of 10, 20, 30 and 60 s add up to 10, 30, 60 and 120 s, and each step brings one
        // online_time with the total so far.
        for (int seconds : new int[]{10, 20, 30, 60}) {
            main.idleFor(Duration.ofSeconds(seconds));
        }
        JMData.onPause();
        // A resume within the interval continues the session, so there is no second game_start.
        // The 61 s idle after the last pause passes the interval and ends the session with one
        // game_end.
        JMData.onResume();
        main.idleFor(Duration.ofSeconds(1));
        JMData.onPause();
        main.idleFor(Duration.ofSeconds(61));

        EventManager.getInstance().flushEvents(context);
        assertTrue(await(() -> received("game_end") != null));
        List<String> seen = new ArrayList<>();
        for (JSONObject e : server.getEvents().subList(before, server.getEvents().size())) {
            String ev = e.optString("ev");
            // Only session events are kept, each with its duration when it has one, so other
            // tests' events on the server don't count.
            if (ev.startsWith("game_") || ev.equals("online_time")) {
                seen.add(e.has("duration") ? ev + " " + e.optLong("duration") : ev);
            }
        }
        assertEquals(Arrays.asList("game_start", "online_time 10", "online_time 30", "online_time 60",
                "online_time 120", "game_end"), seen);
    }

    static JSONObject received(String ev) {
        for (JSONObject e : server.getEvents()) {
            if (ev.equals(e.optString("ev"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Locks the queue while iterating its events, since background threads change them.
     */
    static Event queued(String ev) {
        synchronized (QUEUE) {
            for (Event e : QUEUE.events) {
                if (ev.equals(e.getData().optString("ev"))) {
                    return e;
                }
            }
        }
        return null;
    }

    static List<String> names(List<Event> events) {
        List<String> names = new ArrayList<>();
        for (Event e : events) {
            names.add(e.getData().optString("ev"));
        }
        return names;
    }

    /** Polls the SDK's background threads for up to 10 s. */
    public static boolean await(BooleanSupplier condition) {
        // Checks first, then sleeps 20 ms between checks. A true condition returns at once; after
        // 10 s of false it returns false.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }
}
