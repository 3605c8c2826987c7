/*
 * Moves analytics work onto one background HandlerThread. dispatch wraps an Intent and the
 * application Context in a message. The thread's handler then reads "analyze_action": 0 adds the
 * parcelled event to the shared EventQueue and flushes once the queue holds 20, while 1 flushes at
 * once. The thread and handler are static, shared through the singleton, and recreated whenever
 * the thread is no longer alive.
 */
package com.base.log;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.base.log.comman.Event;

import app.event.EventQueue;

public class AnalyzeService {
    private static Handler handler;

    private static HandlerThread analyzeThread;

    static final class ServiceHolder {
        static AnalyzeService INSTANCE = new AnalyzeService();
    }

    private AnalyzeService() {
        initThread();
    }

    public static AnalyzeService getInstance() {
        return ServiceHolder.INSTANCE;
    }

    /**
     * EventManager.flushEvents uses this to decide whether it may upload directly. It matches by
     * thread name, so any thread whose name contains "analyzeThread" counts.
     */
    public static boolean isAnalyzeThread() {
        return Thread.currentThread().getName().contains("analyzeThread");
    }

    private void initThread() {
        // Fast path without locking. The same test repeats inside the lock so that two racing
        // callers create just one thread.
        if (analyzeThread != null && analyzeThread.isAlive()) {
            return;
        }
        synchronized (AnalyzeService.class) {
            if (analyzeThread == null || !analyzeThread.isAlive()) {
                analyzeThread = new HandlerThread("analyzeThread");
                analyzeThread.start();
                // The handler is bound to the new thread's looper, so handleMessage runs on
                // analyzeThread and handles messages one at a time, in order.
                handler = new Handler(analyzeThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        final AnalyzeMessage analyzeMessage = (AnalyzeMessage) msg.obj;
                        final EventManager eventManager = EventManager.getInstance();
                        final Intent intent = analyzeMessage.intent;
                        final Context context = analyzeMessage.context;
                        // A missing or unknown action (default -1) matches no case and is ignored.
                        switch (intent.getIntExtra("analyze_action", -1)) {
                            case 0: // 事件入队
                                Event event = intent.getParcelableExtra("analyze_event");
                                // A null event is still added to the queue; only the oncheck flag
                                // is skipped for it.
                                if (event != null && intent.getBooleanExtra("analyze_oncheck", false)) {
                                    event.setOnCheck(true);
                                }
                                EventQueue.Holder.INSTANCE.add(event);
                                // The flush threshold is 20. For example, with 19 events queued,
                                // the next add makes 20 and triggers an upload.
                                if (EventQueue.Holder.INSTANCE.size() >= 20) {
                                    eventManager.flushEvents(context);
                                }
                                break;
                            case 1: // 上报
                                eventManager.flushEvents(context);
                                break;
                        }
                    }
                };
            }
        }
    }

    final class AnalyzeMessage {
        Intent intent;
        Context context;

        public AnalyzeMessage(Intent intent, Context context) {
            this.intent = intent;
            this.context = context;
        }
    }

    public final void dispatch(Intent intent, Context context) {
        initThread();
        try {
            // When the extra is absent, event is null and setting the flag throws. The catch
            // prints the trace and dispatch still posts the message.
            Event event = intent.getParcelableExtra("analyze_event");
            if (intent.getBooleanExtra("analyze_oncheck", false)) {
                event.setOnCheck(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null context drops the request silently. Storing the application context keeps the
        // queued message from holding an Activity; the message code 101 is never read by
        // handleMessage.
        if (context != null) {
            handler.sendMessage(handler.obtainMessage(101, new AnalyzeMessage(intent, context.getApplicationContext())));
        }
    }
}
