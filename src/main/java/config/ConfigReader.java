/*
 * Looks up app settings in the application's manifest meta-data, using the ConfigKey's enum name
 * as the meta-data name. Every getter fetches the Bundle again through PackageManager. Each falls
 * back to the caller's default when the Bundle or the key is missing.
 */
package config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.base.util.LogUtil;

/**
 * Reads the settings the app ships as <meta-data> of the manifest's <application>. Each key's
 * meta-data name is the key's own name, for example android:name="KEY_DISTRIBUTOR".
 */
public class ConfigReader {

    /**
     * Renaming a constant changes the meta-data name that is read, so the manifest entry has to be
     * renamed with it.
     */
    public enum ConfigKey {
        KEY_DISABLE_LOGIN,
        KEY_DISTRIBUTOR,
        KEY_GOOGLE_PLAY_GAMES_CLIENT_ID,
        KEY_APPSFLYER_KEY,
        KEY_AF_COLLECT_ANDROID_ID,
        KEY_AF_OUT_OF_STORE
    }

    public static String getString(ConfigKey key, Context context) {
        // With no default given, a missing key or missing meta-data gives null.
        return getString(key, context, null);
    }

    /**
     * A numeric manifest value is stored as a number, so any value is returned as its text.
     */
    public static String getString(ConfigKey key, Context context, String def) {
        Bundle metaData = getMetaData(context);
        // get is used rather than getString, which would give null for a non-String value such as
        // an Integer.
        if (metaData == null || metaData.get(key.name()) == null) {
            return def;
        }
        return String.valueOf(metaData.get(key.name()));
    }

    /**
     * Only a boolean value counts ("true" or "false" in the manifest); a missing key or a value of
     * another type gives def.
     */
    public static boolean getBoolean(ConfigKey key, boolean def, Context context) {
        Bundle metaData = getMetaData(context);
        // A null Bundle means the app has no meta-data at all, so every key falls back to def.
        if (metaData == null) {
            return def;
        }
        return metaData.getBoolean(key.name(), def);
    }

    /**
     * The application's meta-data comes only with GET_META_DATA; context.getApplicationInfo()
     * leaves it out. It is null when the manifest's <application> has no <meta-data> at all.
     */
    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is not expected.
            LogUtil.e(e);
            return null;
        }
    }
}
