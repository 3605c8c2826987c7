/*
 * Base start input for tasks, carrying only the Context; the taskinfo subclasses add what each
 * task needs.
 */
package com.fentelor.sdk.task;

import android.content.Context;

/**
 * What a task is started with. Tasks that call login or bind need the context to be an Activity.
 */
public class StartInfo {

    private Context context;

    public StartInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
