/*
 * Singleton holding the state SchedulerLoop reads and writes: the Handler it creates, the task run
 * on each tick, the start time used for backoff and the current delay.
 */
package com.base.log.comman;

import android.os.Handler;

public final class EventScheduler {
    static long delayOverride = -1;
    public Thread thread;
    Handler handler;
    public volatile Runnable task;

    public long startTime = 0;
    volatile long delay = 10000;

    public static void setDelayOverride(long timeMillSecond) {
        delayOverride = timeMillSecond;
    }


    public static EventScheduler getInstance() {
        return SchedulerHolder.instance;

    }

    static final class SchedulerHolder {
        static EventScheduler instance = new EventScheduler();
    }

}
