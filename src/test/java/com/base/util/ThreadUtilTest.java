/*
 * Tests ThreadUtil's main-thread posting, delayed callbacks and their removal, background work
 * with a completion callback, and proxies that move void interface calls onto the main thread.
 * Each runnable records its name and thread in a shared list, and waitFor drives the paused main
 * looper until the expected entries appear.
 */
package com.base.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilTest {
    /**
     * Copy-on-write because background threads append while the test thread reads.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    private Runnable log(String name) {
        return () -> ran.add(name + (ThreadUtil.isOnMainThread() ? "@main" : "@bg"));
    }

    /**
     * Idles the main looper on every pass so callbacks posted there get to run, giving up after
     * ten seconds.
     */
    private void waitFor(int size) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ran.size() < size && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void postsRemovesAndRunsInBackground() throws Exception {
        // Called from the main thread, the runnable runs at once, with no idling.
        ThreadUtil.runOnMainThread(log("now"));
        assertEquals(List.of("now@main"), ran);
        Runnable later = log("later");
        ThreadUtil.runOnMainThread(later, 100);
        ThreadUtil.runOnMainThread(log("delayed"), 100);
        // Removing later cancels only that runnable; delayed still fires at exactly 100 ms and not
        // at 99.
        ThreadUtil.removeCallbackOnMain(later);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("now@main", "delayed@main"), ran);

        ran.clear();
        // The flag chooses where the completion runs: true posts it to the main thread, false runs
        // it on the background thread after the work.
        ThreadUtil.runInBackground(log("work"), log("done"), true);
        waitFor(2);
        assertEquals(List.of("work@bg", "done@main"), ran);
        ran.clear();
        ThreadUtil.runInBackground(log("work"), log("done"), false);
        waitFor(2);
        assertEquals(List.of("work@bg", "done@bg"), ran);
    }

    @Test
    public void mainThreadCallbackRunsVoidMethodsOnMain() throws Exception {
        // Void methods on the proxy are posted to the main thread and return at once, so caller@bg
        // is logged before cb; Callable.call returns its value to the calling thread without
        // waiting for the paused looper.
        Runnable callback = ThreadUtil.createMainThreadCallback(Runnable.class, log("cb"));
        Callable<String> answer = ThreadUtil.createMainThreadCallback(Callable.class, () -> "x");
        Thread t = new Thread(() -> {
            callback.run();
            ran.add(ThreadUtil.isOnMainThread() ? "caller@main" : "caller@bg");
            try { ran.add(answer.call()); } catch (Exception e) { ran.add(e.toString()); }
        });
        t.start();
        t.join(10000);
        assertEquals(List.of("caller@bg", "x"), ran);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("caller@bg", "x", "cb@main"), ran);
    }
}
