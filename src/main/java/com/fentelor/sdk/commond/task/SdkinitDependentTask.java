/*
 * Links BaseTask's onStart to FentelorSDKCore.runAfterInit, so a subclass's work starts only once
 * init has finished. An init error goes first to the subclass and then, unless handled, to the
 * task callback.
 */
package com.fentelor.sdk.commond.task;

import com.fentelor.core.FentelorSDKCore;
import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.task.BaseTask;
import com.fentelor.sdk.task.StartInfo;

/**
 * A task whose work needs the SDK init. It waits until the main activity's create has run init,
 * then calls onSdkinitFinish; a task started after init runs at once.
 */
public abstract class SdkinitDependentTask<S extends StartInfo, R> extends BaseTask<S, R> {

    @Override
    protected void onStart(final S startInfo, final TaskCallback callback) {
        FentelorSDKCore.getInstance().runAfterInit(new FentelorSDKCore.InitListener() {
            @Override
            public void onInitFinish() {
                // When the task was queued before init, this runs on the thread that ran the
                // activity create, not on the thread that started the task.
                onSdkinitFinish(startInfo, callback);
            }

            @Override
            public void onInitError(FentelorSDKError error) {
                // A subclass that returns true has handled the error and completes by itself.
                if (!onSdkinitError(startInfo, error)) {
                    // The init error itself is passed on as the task's result.
                    callback.complete(error);
                }
            }
        });
    }

    protected abstract void onSdkinitFinish(S startInfo, TaskCallback callback);

    protected abstract boolean onSdkinitError(S startInfo, FentelorSDKError error);
}
