/*
 * Application class whose startup switches off one library's debug logging, initializes Events and
 * records itself in instance. It then installs a filtering uncaught-exception handler, routes
 * analytics events to MobclickAgent and runs initMain. A single Gson and a single OkHttpClient are
 * created as static fields and shared through getters. UID and INVITE_CODE are public mutable
 * statics that start empty.
 */
package com.mitevik.cfish;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.LogTools;
import com.appsflyer.events.Events;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import app.util.SystemUtils;

import core.Analytics;
import codec.StringDecoder;

import okhttp3.OkHttpClient;

import tracking.EventTracker;

public class App extends MultiDexApplication {
    private static Gson gson = new Gson();
    public static App instance;
    private static OkHttpClient sOkHttpClient = new OkHttpClient();
    public static String UID = "";
    public static String INVITE_CODE = "";

    public static Gson getGson() {
        return gson;
    }

    public static OkHttpClient getOkHttpClient() {
        return sOkHttpClient;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogTools.setIsDebug(false);
        // Events.init runs before instance is assigned, so anything reading App.instance during
        // that call still sees the earlier value.
        Events.init(this);
        instance = this;

        fixGMSException();

        // Each of the four event forms is forwarded unchanged to MobclickAgent.
        Analytics.setTracker(new EventTracker() {

            @Override
            public void onEvent(Context context, String eventId) {
                MobclickAgent.onEvent(context, eventId);
            }

            @Override
            public void onEvent(Context context, String eventId, String label) {
                MobclickAgent.onEvent(context, eventId, label);
            }

            @Override
            public void onEvent(Context context, String event_id,
                                Map<String, String> params) {
                MobclickAgent.onEvent(context, event_id, params);
            }

            @Override
            public void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
                MobclickAgent.onEventValue(context, eventId, map, du);
            }
        });
        // initMain runs only after the tracker is installed, so events sent during its steps reach
        // MobclickAgent.
        initMain();
    }

    private void initMain() {
        SystemUtils.disableHiddenApi();
        // The advertising ID lookup runs on its own thread, so the analytics setup and referrer
        // init below do not wait for it.
        fetchIDFA();
        initUM();
        ReferrerTracker.getInstance().init(this);
    }

    private void initUM() {
        String channel = null;
        // Channel becomes the locale's string form, for example "en_US". It stays null if the
        // resources, configuration or locale is missing.
        if (getResources() != null && getResources().getConfiguration() != null && getResources().getConfiguration().locale != null) {
            channel = getResources().getConfiguration().locale.toString();
        }
        UMConfigure.init(this, StringDecoder.decode(new byte[]{}, ""), channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL); // 设置场景类型，普通统计
    }

    private void fixGMSException() {
        // Any exception thrown while installing the handler is swallowed, so startup continues.
        try {
            handleGMSException();
        } catch (Exception e) {
        }
    }

    private void handleGMSException() {
        // The previous default handler is captured and receives every throwable that
        // isGMSException rejects. Matched throwables are dropped without further handling.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (!isGMSException(thread, throwable)) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private boolean isGMSException(Thread thread, Throwable throwable) {
        // The thread with id 1 is never matched, so its crashes always reach the previous handler.
        // Otherwise both the top stack frame's text and the message must contain their decoded
        // strings.
        if (throwable != null && thread.getId() != 1) {
            if (throwable.getStackTrace() != null && throwable.getStackTrace().length > 0 && throwable.getStackTrace()[0].toString().contains(StringDecoder.decode(new byte[]{}, ""))
                    && throwable.getMessage() != null && throwable.getMessage().contains(StringDecoder.decode(new byte[]{}, ""))) {
                return true;
            }
        }
        return false;
    }

    private void fetchIDFA() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks and may not be called on the main thread. Any
                    // failure is ignored and nothing is saved.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.this);
                    String idfa = adInfo.getId();
                    adInfo.isLimitAdTrackingEnabled();
                    SystemUtils.saveString(App.this, StringDecoder.decode(new byte[]{}, ""), idfa);
                } catch (Exception ignored) {
                }
            }
        };
        thread.start();
    }

}
