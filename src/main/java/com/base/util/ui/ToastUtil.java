/*
 * Shows short toast messages centred on the screen.
 */
package com.base.util.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtil {

    /**
     * Shows a short toast in the middle of the screen.
     */
    public static void center(String text, Context ctx) {
        // Toast has to be created on a thread with a Looper, normally the main thread.
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
