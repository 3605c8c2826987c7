/*
 * Coordinates SDK start-up around the main activity. onActivityCreate runs the AppsFlyer init,
 * records whether it failed, and then releases every listener queued by runAfterInit with that
 * outcome. initFinished, initError and waitingTasks are guarded by the instance lock, and
 * listeners are always called outside it. Resume and pause go on to JMData; start, stop and
 * destroy do nothing.
 */
package com.fentelor.core;

import android.app.Activity;
import android.os.Bundle;

import com.base.log.JMData;
import com.base.util.LogUtil;
import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.activity.AppsFlyerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the main activity's lifecycle from ActivityLauncher. The main activity's create runs
 * the SDK init; tasks that need init wait here until it has run.
 */
public class FentelorSDKCore {

    /**
     * Created lazily; the synchronized getInstance makes two first calls share one instance.
     */
    private static FentelorSDKCore instance;

    private boolean initFinished = false;
    private FentelorSDKError initError = null;
    /**
     * Swapped for a fresh list at each release instead of being cleared, so the released list can
     * be walked outside the lock with no concurrent add.
     */
    private List<InitListener> waitingTasks = new ArrayList<InitListener>();

    public static synchronized FentelorSDKCore getInstance() {
        if (instance == null) {
            instance = new FentelorSDKCore();
        }
        return instance;
    }

    /**
     * Runs the listener once init has finished: at once when it already has, otherwise when the
     * main activity's create has run init. A listener is called once, with the outcome of that init.
     */
    public void runAfterInit(InitListener listener) {
        FentelorSDKError error;
        synchronized (this) {
            // The check and the add share the lock with the release in onActivityCreate. A
            // listener therefore either joins the list before the release or sees initFinished,
            // and is never missed.
            if (!initFinished) {
                waitingTasks.add(listener);
                return;
            }
            // The outcome is read under the lock and the listener is called after the lock is
            // released.
            error = initError;
        }
        notifyListener(listener, error);
    }

    /**
     * Runs init on every create of the main activity. AppsFlyerHelper completes its own init at
     * most once, so a later create only repeats the release of waiting tasks.
     */
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.i("FentelorSDKCore---init start");
        FentelorSDKError error = null;
        try {
            AppsFlyerHelper.initAppsFlyer(activity);
        } catch (Exception e) {
            LogUtil.e("FentelorSDKCore---init error", e);
            // Code 1 in the client domain marks an init failure, and the message carries the
            // exception's toString.
            error = FentelorSDKError.newBuilder(1).setMessage("sdkInitError:" + e.toString()).setDomain("SDKErrorDomainSDKClient").build();
        }
        List<InitListener> released;
        synchronized (this) {
            initFinished = true;
            // A later create overwrites this, even with null after a success, so listeners
            // arriving afterwards get the latest create's outcome.
            initError = error;
            released = waitingTasks;
            waitingTasks = new ArrayList<InitListener>();
        }
        LogUtil.i("FentelorSDKCore---init finish, waiting tasks:" + released.size());
        // Listeners run outside the lock and in the order they started waiting.
        for (InitListener listener : released) {
            notifyListener(listener, error);
        }
    }

    public void onActivityStart(Activity activity) {
        // Nothing in the SDK depends on the main activity's start.
    }

    public void onActivityResume(Activity activity) {
        JMData.onResume();
    }

    public void onActivityPause(Activity activity) {
        JMData.onPause();
    }

    public void onActivityStop(Activity activity) {
        // Nothing in the SDK depends on the main activity's stop.
    }

    public void onActivityDestroy(Activity activity) {
        // Nothing in the SDK depends on the main activity's destroy.
    }

    private void notifyListener(InitListener listener, FentelorSDKError error) {
        // A null error means success; any error, whatever its code, goes to onInitError.
        if (error == null) {
            listener.onInitFinish();
        } else {
            listener.onInitError(error);
        }
    }

    public interface InitListener {
        void onInitFinish();

        void onInitError(FentelorSDKError error);
    }
}
