/*
 * Base of tasks that finish asynchronously. start wraps the listener in a fresh TaskCallback and
 * passes it to the subclass's onStart. The subclass later calls complete with either a result or
 * an FentelorSDKError, which goes to onSuccess or onError.
 */
package com.fentelor.sdk.task;

import com.fentelor.core.info.FentelorSDKError;

/**
 * A task is started with start(startInfo, listener). The subclass does its work in onStart and
 * reports through the TaskCallback, which passes a result or an error on to the listener.
 */
public abstract class BaseTask<S, R> {

    protected abstract void onStart(S startInfo, TaskCallback callback);

    public abstract String getTaskName();

    /**
     * Each start gets its own callback, so one task object can be started more than once. The
     * listener hears whatever the task completes with, as often as it completes.
     */
    public void start(S startInfo, TaskListener<R> listener) {
        onStart(startInfo, new TaskCallback(listener));
    }

    /**
     * Inner, non-static class, so each callback is tied to its task and its R. Its constructor is
     * private, so only start creates one.
     */
    public class TaskCallback {
        private TaskListener<R> listener;

        private TaskCallback(TaskListener<R> listener) {
            this.listener = listener;
        }

        public void complete(R result) {
            listener.onSuccess(result);
        }

        public void complete(FentelorSDKError error) {
            listener.onError(error);
        }
    }

    public interface TaskListener<R> {
        void onSuccess(R result);

        void onError(FentelorSDKError error);
    }
}
