/*
 * Static helpers with no shared state beyond one private preferences file. They cover typed
 * preference reads and writes, network checks (VPN interface, proxy property, active network
 * type), checking for and launching a package, whitespace normalising, dp-to-pixel conversion and
 * a reflective runtime call. Every typed read falls back to the caller's default instead of
 * throwing when the stored value has another type.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.base.util.IntentUtil;
import com.base.util.io.PreferencesUtil;

import java.net.NetworkInterface;
import java.util.Collections;

public class SystemUtils {

    /**
     * Every save and get here uses this one file, so keys only need to be unique within it.
     */
    private static final String PREFS_NAME = "system_utils";

    /**
     * Lets the app reach hidden framework APIs by reflection on Android 9 and later.
     */
    public static void disableHiddenApi() {
        // Any failure is swallowed, so callers cannot tell whether the call took effect.
        try {
            Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
            Object runtime = vmRuntime.getDeclaredMethod("getRuntime").invoke(null);
            vmRuntime.getDeclaredMethod("setHiddenApiExemptions", String[].class).invoke(runtime, new Object[]{new String[]{"L"}});
        } catch (Throwable ignored) {
        }
    }

    public static void saveString(Context context, String key, String value) {
        PreferencesUtil.putString(context, PREFS_NAME, key, value);
    }

    /**
     * An entry that holds another type gives the default.
     */
    public static String getString(Context context, String key, String defaultValue) {
        try {
            return PreferencesUtil.getString(context, PREFS_NAME, key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static void saveInt(Context context, String key, int value) {
        PreferencesUtil.putInt(context, PREFS_NAME, key, value);
    }

    /**
     * A value stored under key with another type, such as a string, gives defaultValue instead of
     * a ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        try {
            return PreferencesUtil.getInt(context, PREFS_NAME, key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        PreferencesUtil.putBoolean(context, PREFS_NAME, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return PreferencesUtil.getBoolean(context, PREFS_NAME, key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * True when a tunnel or point-to-point interface (a VPN) is up.
     */
    public static boolean hasVpnInterface() {
        try {
            // Interfaces are matched only by name prefix: one named like tun0 or ppp0 counts once
            // it is up, and a down one is ignored.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isProxy() {
        // Only the JVM http.proxyHost property is checked; an absent or empty value means no
        // proxy.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static String normalizeSpaces(String text) {
        // Trims both ends and turns each run of whitespace into one space, so "  a \t\n b " gives
        // "a b"; null gives "" rather than null.
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /**
     * The active network's type name, such as WIFI or MOBILE, or NONE when offline.
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, for example one still connecting, also reads
        // NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AndroidUtils.isPackageInstalled(context, packageName);
    }

    public static boolean launchApp(Context context, String packageName) {
        return IntentUtil.startActivityByPackageName(context, packageName);
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which Math.round
        // makes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
