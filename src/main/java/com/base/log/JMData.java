/*
 * Public entry points of the analytics library. init must run first: it holds the context, applies
 * the configuration and starts EventManager, which buffers events tracked before then. The other
 * methods build events from maps or JSON, manage global params attached to every later event, and
 * tune the scheduler interval. onResume and onPause are paired to detect app start and end through
 * AppLifecycle.
 */
package com.base.log;

import android.content.Context;

import com.base.IPublic;
import com.base.log.comman.Event;
import com.base.log.comman.EventScheduler;
import com.base.log.comman.GlobalParams;
import com.base.log.config.ApplicationContextHolder;
import com.base.log.config.ConfigManager;
import com.base.log.config.JMConfiguration;
import com.base.log.exception.ApiException;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.lifecycle.AppEndTask;
import app.lifecycle.AppLifecycle;
import app.lifecycle.LifecycleProvider;

public class JMData implements IPublic {
    public static String PARAM_NAME_ROLE_ID = "role_id";
    public static String PARAM_NAME_ROLE_NAME = "role_name";
    public static String PARAM_NAME_SERVER_ID = "game_server_id";
    public static String PARAM_NAME_SERVER_NAME = "game_server_name";
    public static String PARAM_NAME_USER_ID = "uid";

    public static String PARAM_NAME_APPSFLYER_DEVICE_ID = "appsflyer_id";

    static boolean hadInit = false;

    /**
     * 初始化配置与事件上报
     */
    public static void init(Context context, JMConfiguration configuration) {
        // Repeated calls return early. A null context leaves hadInit false, so a later call with a
        // context can still initialise.
        if (hadInit) {
            return;
        }
        if (context == null) {
            return;
        }
        synchronized (JMData.class) {
            ApplicationContextHolder.holdContext(context);
            ConfigManager.getInstance().init(context, configuration);
        }
        EventManager.init(context);
        hadInit = true;
    }

    /**
     * 修改定时上报间隔
     */
    public static void setStableUploadInterval(long seconds) {
        LogUtil.d("setStableUploadInterval: " + seconds);
        // Seconds are converted to milliseconds, for example 30 becomes 30000.
        EventScheduler.setDelayOverride(seconds * 1000);
    }

    /**
     * 记录一个事件
     */
    public static void onEvent(String eventName, Map properties) {
        // The raw map is handed on unchecked. trackEvent adds device fields to it in place.
        EventManager.getInstance().trackEvent(eventName, properties);
    }

    public static void onEvent(String eventName) {
        EventManager.getInstance().trackEvent(eventName, null);
    }

    /**
     * 以JSON字符串记录一个事件，ev为事件名
     */
    public static void onEventWithJSON(String json) throws ApiException {
        EventManager eventManager = EventManager.getInstance();
        Context context = ApplicationContextHolder.get();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "ev" makes getString throw, taking the same path as a blank name; both end
            // as an ApiException.
            String event = jsonObject.getString("ev");
            if (StringUtil.isBlank(event)) {
                throw new JSONException("ev must not be empty");
            }
            Event e = new Event(event, context);
            // "ev" is removed so it is not copied as a property. All other keys are added with
            // their parsed values. Unlike onEvent, no device info is added.
            jsonObject.remove("ev");
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                e.add(key, jsonObject.get(key));
            }
            eventManager.enqueueEvent(context, e);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("EventFail: " + json);
            // Parse errors are printed, logged with the input, and rethrown as an ApiException.
            throw ApiException.getJsonException(e.getMessage(), ApiException.getString(e));
        }


    }

    /**
     * API版本号
     */
    public static String apiVersion() {
        return "1";
    }

    /**
     * 设置一个全局事件属性
     */
    public static void setGlobalParam(String key, Object value) {
        GlobalParams.put(key, value);
    }

    /**
     * 设置全局属性
     */
    public static void setGlobalParams(Map properties) {
        if (properties == null) {
            return;
        }
        // Entries are applied one at a time through setGlobalParam, so each key replaces any
        // earlier value for that key.
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) properties).entrySet()) {
            setGlobalParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 以JSON对象字符串设置全局属性
     */
    public static void setGlobalParams(String jsonStr) throws ApiException {
        // Blank input is a no-op. Any other failure, including invalid JSON, is rethrown as an
        // ApiException naming the input.
        if (StringUtil.isBlank(jsonStr)) {
            return;
        }
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            Iterator<String> iterator = jsObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                setGlobalParam(key, jsObj.get(key));
            }
        } catch (Exception e) {
            LogUtil.d("setGlobalParamsErr: " + e.getMessage());
            e.printStackTrace();
            throw ApiException.getJsonException(String.format("setGlobalParams %s not a valid jsonObject", jsonStr), e.getMessage());
        }
    }



    /**
     * 移除全局属性中的配置
     */
    public static boolean removeGlobalParam(String key) {
        return GlobalParams.remove(key);
    }

    /**
     * 页面Resume时调用
     */
    public static void onResume() {
        AppLifecycle appLifecycle = LifecycleProvider.getLifecycle();
        // Cancels the end task queued by onPause, so a pause followed quickly by a resume does not
        // end the session.
        if (appLifecycle.pendingTask != null) {
            ThreadUtil.removeCallbackOnMain(appLifecycle.pendingTask);
        }

        // onAppStart fires only if at least heartbeatInterval has passed since the last pause.
        // With a 30000 ms interval, a 10 s pause fires nothing and a 40 s pause fires a start.
        if (System.currentTimeMillis() - appLifecycle.lastStartTime >= appLifecycle.heartbeatInterval) {
            if (appLifecycle.stateListener != null) {
                appLifecycle.stateListener.onAppStart();
            }
        }
    }

    /**
     * 页面Pause时调用
     */
    public static void onPause() {
        AppLifecycle appLifecycle = LifecycleProvider.getLifecycle();
        // lastStartTime records the pause time, which onResume compares against. AppEndTask runs
        // after heartbeatInterval unless onResume removes it first.
        appLifecycle.lastStartTime = System.currentTimeMillis();
        appLifecycle.pendingTask = new AppEndTask(appLifecycle);
        ThreadUtil.runOnMainThread(appLifecycle.pendingTask, appLifecycle.heartbeatInterval);
    }
}
