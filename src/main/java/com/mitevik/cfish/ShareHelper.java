/*
 * Launches Android share sheets for text or files, either through the system chooser or aimed at
 * one installed package, and keeps a static ready flag that drops to false whenever a share
 * starts. After launching, resetReady clears the flag and startCooldown posts a delayed runnable
 * on a static Handler that sets it back; recycle cancels that pending runnable.
 * createIntentForPackage queries the PackageManager for activities accepting the file and text
 * MIME types and builds an explicit intent for the first match in the requested package. Callers
 * can poll isReady to hold off new shares until the cooldown ends.
 */
package com.mitevik.cfish;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import codec.StringDecoder;

public class ShareHelper {
    /**
     * Request code for every chooser started here, so results reach the activity under this value.
     */
    public static final int REQUEST_CODE_SHARE = 10;
    public static final int REQUEST_CODE_OTHER = 11;
    /**
     * Public and not final; when the requested package equals this value, createIntentForPackage
     * builds a fresh text intent instead of copying the query intent.
     */
    public static String preferredPackage = StringDecoder.decode(new byte[]{}, "");
    public static final String defaultText = StringDecoder.decode(new byte[]{}, "");
    private static String textMimeType = StringDecoder.decode(new byte[]{}, "");
    private static String fileMimeType = StringDecoder.decode(new byte[]{}, "");
    private static Thread workerThread;
    private static Runnable runnable;
    /**
     * Starts false, so isReady reports false until the first cooldown has run.
     */
    private static boolean ready = false;
    /**
     * Built when the class loads with the no-argument constructor, which binds it to that thread's
     * Looper; the cooldown runnable runs on that thread.
     */
    private static final Handler handler = new Handler();

    /**
     * The toast appears only when the clipboard service was found and tip is non-empty; a null
     * service leaves the clipboard unchanged and shows nothing.
     */
    public static void copyToClipboard(Context context, String text, String tip) {
        ClipboardManager cbmanager = (ClipboardManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        ClipData mClipData = ClipData.newPlainText(StringDecoder.decode(new byte[]{}, ""), text);
        if (cbmanager != null) {
            cbmanager.setPrimaryClip(mClipData);
            if (!TextUtils.isEmpty(tip)) {
                Toast.makeText(context, tip, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public static boolean shareText(Activity activity, String packageName, String text) {
        if (activity == null) return false;
        Intent intent;
        // A non-null package needs a matching activity; when none exists createIntentForPackage
        // returns null and this method returns false without launching anything.
        if (packageName != null) {
            intent = createIntentForPackage(activity, packageName);
        } else {
            intent = createShareIntent(activity, textMimeType);
        }
        if (intent == null) return false;
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), text);
        // The app name becomes the chooser title.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.app_name)),
                REQUEST_CODE_SHARE);
        resetReady(activity);
        return true;
    }

    private static boolean shareFile(Activity activity, String packageName, String text, String path) {
        if (activity == null) return false;
        // Returns false with nothing launched for an empty path or a file that does not exist.
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        if (!file.exists()) return false;
        Log.v(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "") + file.getAbsolutePath());
        Uri uri = null;
        try {
            // From Android N a FileProvider content Uri is built with an authority of the app
            // package name plus a suffix; older versions use a plain file Uri. Any exception
            // leaves uri null, which the next check turns into false.
            uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + StringDecoder.decode(new byte[]{}, ""), file) : Uri.fromFile(file);
        } catch (Exception e) {
        }
        if (uri == null) {
            Log.v(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        Intent intent;
        if (packageName != null) {
            intent = createIntentForPackage(activity, packageName);
        } else {
            intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        }
        if (intent == null) return false;
        // Applied after choosing the intent, so a targeted intent from createIntentForPackage has
        // its text type replaced by the file type.
        intent.setType(fileMimeType);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), uri);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), text);
        }
        activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.app_name)),
                REQUEST_CODE_SHARE);
        resetReady(activity);
        return true;
    }

    /**
     * Clears ready and restarts the cooldown, so isReady stays false until the delay expires.
     */
    private static void resetReady(Activity activity) {
        ready = false;
        startCooldown();
    }

    /**
     * Builds an implicit intent of the given type with the app name in two extras;
     * FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity Context.
     */
    private static Intent createShareIntent(Context context, String mimeType) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        intent.setType(mimeType);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), context.getString(R.string.app_name));
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), context.getString(R.string.app_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // Looks up a share target in the given package among text and file handlers.
    public static Intent createIntentForPackage(Context context, String packageName) {
        Intent intent = createShareIntent(context, textMimeType);
        List<ResolveInfo> textTargets = context.getPackageManager().queryIntentActivities(intent, 0);
        Intent fileIntent = createShareIntent(context, fileMimeType);
        List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(fileIntent, 0);
        // File-type handlers come before text ones, so when a package handles both, its file
        // activity is the one matched; entries are not deduplicated.
        targets.addAll(textTargets);

        for (ResolveInfo resolveInfo : targets) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (TextUtils.equals(packageName, activityInfo.packageName)) {
                Intent intentAppShare;
                if (TextUtils.equals(packageName, preferredPackage)) {
                    intentAppShare = createShareIntent(context, textMimeType);
                } else {
                    // Other packages get a copy of the text query intent; either branch then sets
                    // the matched activity as the component, making the intent explicit.
                    intentAppShare = new Intent(intent);
                }
                intentAppShare.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,
                        activityInfo.name));
                return intentAppShare;
            }
        }
        // Null when no activity in the package accepts either type.
        return null;
    }

    public static boolean isReady() {
        return ready;
    }

    // Marks the helper as ready again 3.5 seconds after a share was started.
    public static void startCooldown() {
        // Cancels any pending runnable first, so back-to-back shares restart the 3500 ms wait
        // instead of stacking timers.
        recycle();
        runnable = new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        };
        handler.postDelayed(runnable, 3500);
    }

    /**
     * Forces ready to false and drops any pending runnable, so the flag stays false until
     * startCooldown is called again.
     */
    public static void recycle() {
        ready = false;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }
}
