/*
 * Reports accumulated online time from the main looper. Each handled message adds the current
 * step's seconds to a running total and enqueues an "online_time" event with device info and that
 * total. It then schedules message 19 after the next interval, stepping through 10, 20 and 30
 * seconds and staying at 60. After the first message arrives, the handler keeps rescheduling
 * itself.
 */
package com.base.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.log.comman.Event;
import com.base.log.config.ApplicationContextHolder;
import com.base.util.LogUtil;

import java.util.HashMap;

/**
 * 上报在线时间
 */
public final class OnlineTimeHandler extends Handler {

    public static String TAG = "XXLOG";
    private static OnlineTimeHandler INSTANCE = new OnlineTimeHandler(Looper.getMainLooper());
    /**
     * Step lengths in seconds; the last one repeats indefinitely.
     */
    private final int[] INTERVALS = new int[]{10, 20, 30, 60};   //定义间隔
    int position = 0;
    int maxPosition = INTERVALS.length - 1;
    /**
     * The delay in milliseconds for the current step, starting at 10000.
     */
    public long interval = INTERVALS[position] * 1000;
    public long lastTickTime = 0;

    private long totalDuration = 0;

    private OnlineTimeHandler(Looper looper) {
        super(looper);
    }

    public static OnlineTimeHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handleMessage(Message msg) {
        // The total adds nominal step seconds, not measured time. After four ticks it is
        // 10+20+30+60 = 120, then it grows by 60 per tick.
        long duration = INTERVALS[position];
        totalDuration = totalDuration + duration;
        LogUtil.d(TAG + "durtaion: " + totalDuration);
        LogUtil.d(TAG + "curPos: " + position);
        //入库
        EventManager eventManager = EventManager.getInstance();
        Context context = ApplicationContextHolder.get();
        // With no held context the event is skipped, but the step still advances and the next tick
        // is scheduled.
        if (context != null) {
            Event event = new Event("online_time", context);
            HashMap<String, Object> data = new HashMap<>();
            EventManager.addDeviceInfo(context, data);
            event.add(data);
            event.add("duration", Long.valueOf(totalDuration));
            eventManager.enqueueEvent(context, event);
        }
        lastTickTime = System.currentTimeMillis();
        // position stops at maxPosition, which keeps the array index in range and holds the
        // interval at 60 seconds.
        if (position < maxPosition) {
            position += 1;
        }
        interval = INTERVALS[position] * 1000;
        sendEmptyMessageDelayed(19, interval);
        super.handleMessage(msg);
    }


}
