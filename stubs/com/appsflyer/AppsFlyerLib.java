/*
 * Stand-in for the AppsFlyer attribution library: it keeps the key tracking started with and the
 * tracked events (name and values, in order), makes the AppsFlyer UID once per install and keeps
 * it in SharedPreferences, and passes conversion data to the registered listener only when a run
 * hands some in through deliverConversionData.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String PREFS_NAME = "appsflyer_stand_in";
    private static final String KEY_UID = "af_uid";
    private static final String SDK_VERSION = "stand-in";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every tracked event, oldest first, as (event name, values). */
    public static final List<Map.Entry<String, Map<String, Object>>> trackedEvents =
            new ArrayList<Map.Entry<String, Map<String, Object>>>();

    /** The dev key the last startTracking call was given. */
    public static String trackingKey;

    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;
    private boolean collectAndroidId;
    private String androidId;
    private boolean collectOaid;
    private String outOfStore;
    private long minTimeBetweenSessions;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Hands conversion data to the registered listener, as the attribution service would. */
    public static void deliverConversionData(Map<String, Object> conversionData) {
        AppsFlyerConversionListener listener = INSTANCE.conversionListener;
        if (listener != null) {
            listener.onConversionDataSuccess(new HashMap<String, Object>(conversionData));
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * Returns a fixed string, not the library's real version.
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setAndroidIdData(String id) {
        androidId = id;
    }

    public void setCollectOaid(boolean collect) {
        collectOaid = collect;
    }

    public void setOutOfStore(String source) {
        outOfStore = source;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        minTimeBetweenSessions = seconds;
    }

    /**
     * Only records the key. The real library starts sessions and reporting here and sends data to
     * its servers.
     */
    public void startTracking(Context context, String key) {
        trackingKey = key;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    /**
     * Only appends to the list. The real library sends the event to AppsFlyer's servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (trackedEvents) {
            trackedEvents.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(eventName, eventValues));
        }
    }
}
