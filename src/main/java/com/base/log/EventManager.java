/*
 * Collects analytics events, routes them through AnalyzeService and uploads queued events. Before
 * init, events and actions are buffered in pendingEvents and pendingActions. init loads stored
 * events into EventQueue, starts the scheduler thread whose task requests action 1, and then
 * replays the buffers. Each event gets global params and a persisted running index before
 * dispatch. flushEvents uploads only on the analyze thread; elsewhere it re-enters as action 1, so
 * uploads run on that single thread.
 */
package com.base.log;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.event.EventQueue;
import app.event.EventStorage;

import com.base.device.FingerInfo;
import com.base.log.comman.Event;
import com.base.log.comman.EventScheduler;
import com.base.log.comman.SchedulerLoop;
import com.base.log.comman.EventUploader;
import com.base.log.comman.GlobalParams;
import com.base.log.comman.TimeSyncTask;
import com.base.log.comman.UploadTask;
import com.base.log.config.ApplicationContextHolder;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EventManager {
    /**
     * Set only at the end of init's synchronized block. enqueueEvent and enqueueAction read it to
     * choose between buffering and dispatching.
     */
    private static Boolean initialized = false;

    /**
     * Holds events tracked before init; init replays them in their original order and then clears
     * the list.
     */
    private List<Event> pendingEvents = new LinkedList<>();

    private List<Integer> pendingActions = new LinkedList<>();

    long sessionStart = -1;

    static final class InstanceHolder {
        static EventManager INSTANCE = new EventManager();
    }

    public static EventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void init(Context context) {
        EventManager eventManager = InstanceHolder.INSTANCE;
        // Once initialized is true, later calls skip all setup and replay.
        if (!initialized) {
            synchronized (EventManager.class) {
                EventUploader uploader = EventUploader.getInstance();
                ThreadUtil.runInBackground(new TimeSyncTask(uploader, context));

                // 从本地存储载入未上报的事件
                EventQueue queue = EventQueue.Holder.INSTANCE;
                EventStorage storage = new EventStorage(context);
                // Events saved by earlier runs become the queue's starting contents, so they are
                // uploaded with new ones.
                queue.sink = storage;
                queue.events = storage.loadEvents();
                LogUtil.d("All Event " + queue.events.size() + ":");
                for (Event e : queue.events) {
                    LogUtil.d("times:" + e.getTryTimes() + " content:" + e.getData().toString());
                }

                EventScheduler scheduler = EventScheduler.getInstance();
                scheduler.startTime = System.currentTimeMillis();
                scheduler.thread = new Thread(new SchedulerLoop(scheduler));
                scheduler.thread.start();
                Context applicationContext = context.getApplicationContext();
                // The scheduler's task requests an upload as action 1, using the application
                // context so no Activity is retained.
                EventScheduler.getInstance().task = new Runnable() {
                    @Override
                    public void run() {
                        // action 1: 触发上报
                        eventManager.enqueueAction(applicationContext, 1);
                    }
                };

                initialized = true;
            }
            // Replay runs after initialized is set, so these calls reach sendToService instead of
            // being buffered again.
            for (Event e : eventManager.pendingEvents) {
                eventManager.enqueueEvent(context, e);
            }
            for (Integer action : eventManager.pendingActions) {
                eventManager.enqueueAction(context, action);
            }
            eventManager.pendingEvents.clear();
            eventManager.pendingActions.clear();
        }
    }

    /**
     * Writes five identifiers into the given map, overwriting any caller keys with the same names.
     */
    static void addDeviceInfo(Context applicationContext, Map<String, Object> data) {
        String imei = FingerInfo.getFinger(applicationContext).getImei(applicationContext);
        String android_id = FingerInfo.getFinger(applicationContext).getAndroid_id(applicationContext);
        String mac = FingerInfo.getFinger(applicationContext).getMacAddress();
        String idfa = FingerInfo.getFinger(applicationContext).getIdfa();
        String oaid = FingerInfo.getFinger(applicationContext).getOAID();

        data.put("imei", imei);
        data.put("android_id", android_id);
        data.put("mac", mac);

        data.put("idfa", idfa);

        data.put("oaid", oaid);


    }

    /**
     * 记录一个事件，附加设备信息
     */
    public final void trackEvent(String eventName, Map<String, Object> properties) {
        // Null properties become an empty map so device info can still be added. A non-null map
        // from the caller is modified in place.
        Context applicationContext = ApplicationContextHolder.get();
        if (properties == null) {
            properties = new HashMap<>();
        }
        addDeviceInfo(applicationContext, properties);
        Event e = new Event(eventName, applicationContext);
        e.add(properties);
        enqueueEvent(applicationContext, e);
    }

    /**
     * 数据上报（强制执行）
     */
    final void flushEvents(final Context context) {
        // Off the analyze thread, the flush becomes action 1, which AnalyzeService delivers back
        // here on its own thread.
        if (!AnalyzeService.isAnalyzeThread()) {
            enqueueAction(context, 1);
            return;
        }

        // Only the events EventQueue reports as stale are uploaded in this pass.
        final List<Event> events = EventQueue.Holder.INSTANCE.getStaleEvents();
        if (events.size() > 0) {
            EventUploader uploader = EventUploader.getInstance();
            EventUploader.UploadCallback callback = new EventUploader.UploadCallback() {
                @Override
                public void onSuccess() {
                    // Only the events sent in this batch are removed; events queued during the
                    // upload stay.
                    EventQueue.Holder.INSTANCE.removeAll(events);
                }

                @Override
                public void onFailure() {
                    // On failure, each event's try count is increased and events at their maximum
                    // are dropped. A retry is scheduled in 20 seconds only when none was dropped.
                    // For example, if one of 3 events hits its limit, there is no retry and the
                    // other two wait for the next flush.
                    long curTime = System.currentTimeMillis();
                    boolean needsTimer = false;
                    for (Event e : events) {
                        e.increaseTryTime(curTime);
                        if (e.touchMaxTryTime()) {
                            needsTimer = true;
                            EventQueue.Holder.INSTANCE.remove(e);
                        }
                    }
                    if (!needsTimer) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                flushEvents(context);
                            }
                        }, 20 * 1000L);
                    }
                }
            };
            JSONArray array = new JSONArray();
            for (Event event : events) {
                array.put(event.getData());
            }
            // On the main thread the upload is handed to a background UploadTask. Otherwise it is
            // sent directly on the current thread, which is the analyze thread when reached
            // through AnalyzeService.
            if (ThreadUtil.isOnMainThread()) {
                ThreadUtil.runInBackground(new UploadTask(uploader, context, array, callback));
                return;
            }
            uploader.send(context, array.toString(), callback);
        }
    }

    final void enqueueEvent(Context context, Event event) {
        // 加载全局通道属性
        GlobalParams.attach(event);
        if (!initialized) {
            pendingEvents.add(event);
        } else {
            // action 0: 事件入队
            sendToService(context, 0, event);
        }
    }

    private void enqueueAction(Context context, int action) {
        if (!initialized) {
            pendingActions.add(action);
        } else {
            sendToService(context, action, null);
        }
    }

    private void sendToService(Context context, int action, Event event) {
        try {
            if (context == null) {
                LogUtil.d("runInService context null");
                return;
            }
            Intent intent = new Intent();
            if (event != null) {
                intent.putExtra("analyze_event", event);
                if (event.isOnCheck()) {
                    intent.putExtra("analyze_oncheck", event.isOnCheck());
                }
            }
            intent.putExtra("analyze_action", action);

            // The index is assigned just before dispatch. Action-only requests pass a null event
            // and get none.
            assignEventIndex(context, event);
            AnalyzeService.getInstance().dispatch(intent, context);
        } catch (Exception e) {
            Log.e("djtest", "runInServiceException");
        }
    }

    /**
     * Synchronized on the singleton so two events do not take the same stored index. An event that
     * already has event_index keeps it. Otherwise it takes the stored value, and the next value is
     * saved, wrapping from Integer.MAX_VALUE to 0. For example, with 5 stored the event gets 5 and
     * 6 is saved.
     */
    private synchronized void assignEventIndex(Context context, Event event) {
        if (event == null || event.getData().opt("event_index") != null) {
            return;
        }

        // read from storage
        event.add("event_index", readEventIndex(context));

        // save next index
        try {
            SharedPreferences sp = context.getSharedPreferences("PREF_EVENT", Context.MODE_PRIVATE);
            int index = sp.getInt("KEY_EVENT_INDEX", 0);
            sp.edit().putInt("KEY_EVENT_INDEX", index == Integer.MAX_VALUE ? 0 : index + 1).commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns -1 when there is no context or the read fails, and 0 when the key has never been
     * written.
     */
    private static int readEventIndex(Context context) {
        if (context == null) {
            return -1;
        }
        // read from storage
        try {
            SharedPreferences sp = context.getSharedPreferences("PREF_EVENT", Context.MODE_PRIVATE);
            return sp.getInt("KEY_EVENT_INDEX", 0);
        } catch (Exception ex) {
            return -1;
        }
    }
}
