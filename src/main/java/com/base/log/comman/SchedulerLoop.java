/*
 * Body of the scheduler's own thread: it prepares a Looper, installs a Handler on EventScheduler,
 * and posts message 1, which runs the current task and then reposts itself, so the task repeats
 * for as long as the loop runs.
 */
package com.base.log.comman;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.util.LogUtil;

public final class SchedulerLoop implements Runnable {
    final EventScheduler scheduler;

    public SchedulerLoop(EventScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {
        // Looper.prepare must come before the Handler is created, because the Handler binds to
        // this thread's looper.
        Looper.prepare();
        scheduler.handler =
                new Handler() {
                    @Override
                    public final void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        LogUtil.d("schedulerThread run:" + System.currentTimeMillis() + " startTime:" + scheduler.startTime);
                        try {
                            // Exceptions from the task are caught so the next tick is still
                            // scheduled.
                            if (null != scheduler.task) {
                                scheduler.task.run();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //启动下一次调度
                        if (10000L == scheduler.delay) {
                            if (System.currentTimeMillis() - scheduler.startTime > 120000L) {
                                scheduler.delay = 60000L;
                            }
                        }
                        // Any override other than -1, set through setDelayOverride, replaces the
                        // computed delay for every later tick.
                        if (EventScheduler.delayOverride != -1) {
                            scheduler.handler.sendEmptyMessageDelayed(1, EventScheduler.delayOverride);
                        } else {
                            scheduler.handler.sendEmptyMessageDelayed(1, scheduler.delay);
                        }

                    }
                };
        // 启动调度任务
        scheduler.handler.sendEmptyMessageDelayed(1, scheduler.delay);
        Looper.loop();
    }

}
