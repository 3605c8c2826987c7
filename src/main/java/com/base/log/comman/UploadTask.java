/*
 * Runnable that turns a JSON array of events into text and hands it, with the callback, to
 * EventUploader.send, so the upload runs on whatever thread executes this task.
 */
package com.base.log.comman;

import android.content.Context;

import org.json.JSONArray;

public final class UploadTask implements Runnable {
    final EventUploader uploader;
    final Context context;
    final JSONArray array;
    final EventUploader.UploadCallback callback;


    public UploadTask(EventUploader uploader, Context context, JSONArray array, EventUploader.UploadCallback callback){
        this.uploader = uploader;
        this.context = context;
        this.array = array;
        this.callback = callback;
    }

    public final void run() {
        uploader.send(context, array.toString(), callback);
    }
}
