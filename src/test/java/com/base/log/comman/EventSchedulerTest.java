/*
 * Runs an EventScheduler on its own SchedulerLoop thread with a task that counts ticks, then sets
 * a stable upload interval through JMData. It checks how far off the queued tick message is,
 * before and after one tick, by reading the looper's next scheduled time.
 */
package com.base.log.comman;

import static com.base.log.JMDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.base.log.JMData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The upload scheduler as EventManager.init starts it (a SchedulerLoop on its own thread). It gets
 * its own EventScheduler here: Robolectric clears every looper's queue after each test, so the
 * one JMData.init started only ticks during the test that ran init.
 */
@RunWith(RobolectricTestRunner.class)
public class EventSchedulerTest {

    @Test
    public void stableUploadIntervalSetsTheTickInSeconds() {
        EventScheduler scheduler = new EventScheduler();
        AtomicInteger ticks = new AtomicInteger();
        scheduler.task = ticks::incrementAndGet;
        new Thread(new SchedulerLoop(scheduler)).start();
        JMData.setStableUploadInterval(5);
        try {
            // Waits for the loop thread to create the handler and post message 1, the tick.
            assertTrue(await(() -> scheduler.handler != null && scheduler.handler.hasMessages(1)));
            // The first tick is 10 s away even with the 5 s interval set; only the ticks after it
            // use 5 s.
            assertEquals(10000, nextTickIn(scheduler));
            // Advancing the shadow clock by 10 s makes the queued tick due on the loop thread.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            assertTrue(await(() -> ticks.get() == 1 && scheduler.handler.hasMessages(1)));
            assertEquals(5000, nextTickIn(scheduler));
        } finally {
            // Resets the static delay override to -1 and quits the looper so the thread ends,
            // whether or not the assertions passed.
            EventScheduler.setDelayOverride(-1);
            scheduler.handler.getLooper().quit();
        }
    }

    static long nextTickIn(EventScheduler scheduler) {
        ShadowPausedLooper looper = Shadow.extract(scheduler.handler.getLooper());
        // Time left until the next message, as its scheduled uptime minus the current uptime, in
        // ms.
        return looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }
}
