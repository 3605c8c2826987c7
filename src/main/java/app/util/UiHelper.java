/*
 * Builds UI feedback for an Activity: a loading dialog assembled in code from a rounded
 * LinearLayout holding a spinner and a text label, and a short toast. Before showing anything,
 * both check that the activity is not finishing, and on API 17 and later that it is not destroyed,
 * so no UI is attached to an activity that is going away.
 */
package app.util;

import codec.StringDecoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class UiHelper {

    @SuppressLint("")
    public static Dialog createLoadingDialog(final Activity c) {

        Dialog dialog = new Dialog(c);

        LinearLayout mainLayout = new LinearLayout(c);
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainParam.setMargins(0, 0, 0, 0);
        mainLayout.setLayoutParams(mainParam);
        // Padding and corner radius are raw pixels, not dp, unlike the 280 dp dialog width.
        mainLayout.setPadding(16, 20, 16, 20);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Color.parseColor(StringDecoder.decode(new byte[]{}, "")));

        mainLayout.setBackground(shape);

        ProgressBar progressBar = new ProgressBar(c, null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(c);
        // Weight 1 lets the label take the row's remaining width after the spinner.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        textParam.gravity = (Gravity.CENTER_VERTICAL);
        textParam.leftMargin = (24);

        textView.setLayoutParams(textParam);
        textView.setText(StringDecoder.decode(new byte[]{}, ""));

        mainLayout.addView(progressBar);
        mainLayout.addView(textView);

        dialog.setContentView(mainLayout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = SystemUtils.dpToPx(c, 280);
        window.setAttributes(wlp);

        // A transparent window background leaves only the rounded shape visible instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // isDestroyed exists only from API 17, so older versions check isFinishing alone; the
        // dialog is returned either way, even if it was never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !(c.isFinishing() || c.isDestroyed()) : !c.isFinishing())
            dialog.show();

        return dialog;
    }

    public static void showToast(final Activity activity, String title) {

        // Same activity liveness check as createLoadingDialog; otherwise the toast is silently
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !(activity.isFinishing() || activity.isDestroyed()) : !activity.isFinishing())
            Toast.makeText(activity, title, Toast.LENGTH_SHORT).show();
    }
}
