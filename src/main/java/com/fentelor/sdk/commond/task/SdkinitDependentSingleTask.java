/*
 * Puts a per-name running guard in front of SdkinitDependentTask. start claims the task name in a
 * static set, wraps the listener so the name is freed before the caller hears the result, and
 * otherwise hands on to the parent's start. Because the set is static, subclasses that return the
 * same getTaskName share one slot.
 */
package com.fentelor.sdk.commond.task;

import com.base.util.LogUtil;
import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.task.StartInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs at most one task of a kind (task name) at a time. A task is running from start until it
 * completes; starting another of that kind meanwhile completes the new one with code 3.
 */
public abstract class SdkinitDependentSingleTask<S extends StartInfo, R> extends SdkinitDependentTask<S, R> {

    /**
     * Shared by all subclasses and guarded by locking on the set itself.
     */
    private static final Set<String> runningTasks = new HashSet<String>();

    @Override
    public void start(S startInfo, final TaskListener<R> listener) {
        final String taskName = getTaskName();
        boolean started;
        synchronized (runningTasks) {
            // add gives false when a task of this name is already running.
            started = runningTasks.add(taskName);
        }
        if (!started) {
            LogUtil.d("SdkinitDependentSingleTask---already running:" + taskName);
            // The rejected caller hears the error at once through its own listener, and the
            // running task is left alone.
            listener.onError(FentelorSDKError.newBuilder(3).setMessage("taskRunning").setDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        super.start(startInfo, new TaskListener<R>() {
            @Override
            public void onSuccess(R result) {
                // Freed before the caller's listener runs, so that listener can start another task
                // of the same kind straight away.
                finish(taskName);
                listener.onSuccess(result);
            }

            @Override
            public void onError(FentelorSDKError error) {
                finish(taskName);
                listener.onError(error);
            }
        });
    }

    private static void finish(String taskName) {
        synchronized (runningTasks) {
            runningTasks.remove(taskName);
        }
    }
}
