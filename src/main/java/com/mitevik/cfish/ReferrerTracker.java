/*
 * Reads the install referrer once through a ReferrerClient connection, logs it, reports selected
 * query parameters as an event, stores it, and passes it to a one-shot callback in SessionHolder.
 * The singleton's init opens the connection; when the connection drops before a referrer has been
 * handled, init runs again, first immediately and later on a delayed Handler post. The static flag
 * and counter persist across these attempts and stop the retries.
 */
package com.mitevik.cfish;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import codec.StringDecoder;
import referrer.ReferrerClient;
import referrer.ReferrerDetails;
import referrer.ReferrerListener;
import app.session.SessionHolder;
import app.util.EventTracker;
import app.util.SystemUtils;

public class ReferrerTracker {

    public static String TAG = "";

    static {
        // TAG is decoded in a static initializer and reused for parameter logging in
        // sendReferrerEvent.
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Set only once a non-empty referrer has been saved; it stops all further reconnect attempts.
     */
    private static boolean referrerHandled = false;
    /**
     * Counts reconnects across calls to init and is never reset.
     */
    private static int retryCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread needs a Looper.
     */
    private static final Handler handler = new Handler();

    /**
     * The holder class defers creating the singleton until first use and relies on class loading
     * for thread-safe creation.
     */
    public static ReferrerTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private static final ReferrerTracker INSTANCE = new ReferrerTracker();
    }

    private ReferrerClient referrerClient;
    private Runnable runnable = null;

    private ReferrerTracker() {

    }

    /**
     * Opens a new connection on each call, replacing referrerClient; the listener ends the
     * connection after setup finishes or after a disconnect.
     */
    public void init(final Context context) {
        // A restricted context leaves the tracker unconnected and schedules no retries.
        if (context.isRestricted()) {
            return;
        }
        // The application context is used so the client does not hold on to an activity.
        referrerClient = ReferrerClient.newBuilder(context.getApplicationContext()).build();
        referrerClient.startConnection(new ReferrerListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only response code 0 reads referrer details; the other handled codes only log,
                // and unlisted codes fall through silently.
                switch (responseCode) {
                    case 0:
                        Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                        try {
                            ReferrerDetails response = referrerClient.getReferrerDetails();
                            // Details count only when a click or install timestamp is positive;
                            // otherwise nothing is saved and referrerHandled stays false.
                            if (response.getClickTimestamp() > 0 || response.getInstallTimestamp() > 0) {
                                String referrer = response.getReferrer();
                                Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + referrer);

                                // An empty referrer is not saved and does not stop retries.
                                if (!TextUtils.isEmpty(referrer)) {
                                    saveReferrer(context.getApplicationContext(), referrer);
                                    referrerHandled = true;
                                }
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                        break;
                    case 2:
                        Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                        break;
                }
                // The connection is ended on every setup result, so each later read needs a fresh
                // init.
                if (referrerClient != null) {
                    referrerClient.endConnection();
                }
            }

            // On a disconnect, the tracker ends the connection and, while no referrer has been
            // handled, reconnects according to retryCount.
            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                if (referrerClient != null) {
                    referrerClient.endConnection();
                }

                // Until the referrer is handled, reconnect at once for the first 100 attempts, then every three minutes up to 120
                if (!referrerHandled && retryCount < 100) {
                    retryCount++;
                    init(context.getApplicationContext());
                } else if (!referrerHandled && ++retryCount < 120) {
                    if (runnable == null) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                init(context.getApplicationContext());
                            }
                        };
                    }

                    // The delay is 3 * 60 * 1000 = 180000 ms.
                    handler.postDelayed(runnable, 3 * 60 * 1000L);
                } else if (runnable != null) {
                    handler.removeCallbacks(runnable);
                    runnable = null;
                }
            }
        });
    }

    /**
     * The event gets the full referrer, while storage and the callback get it cut to at most 1024
     * characters.
     */
    private void saveReferrer(final Context context, String referrer) {
        sendReferrerEvent(context, referrer);

        if (referrer.length() > 1024) {
            referrer = referrer.substring(0, 1024);
        }
        SystemUtils.saveString(context, StringDecoder.decode(new byte[]{}, ""), referrer);

        // The callback is cleared after one call, so only the first saved referrer reaches it.
        if (SessionHolder.callback != null) {
            SessionHolder.callback.onResult(referrer);
            SessionHolder.callback = null;
        }
    }

    /**
     * Turns the referrer into a parseable URI by adding a decoded prefix, then collects five named
     * query parameters and sends them in one event.
     */
    private void sendReferrerEvent(final Context context, String referrer) {
        Uri uri = Uri.parse(StringDecoder.decode(new byte[]{}, "") + referrer);

        List<String> paramKeys = Arrays.asList(
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")
        );

        // LinkedHashMap keeps the keys in the list's order for logging and the event.
        Map<String, String> params = new LinkedHashMap<>();
        for (String key : paramKeys) {
            putQueryParam(uri, key, params);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + entry.getKey() + StringDecoder.decode(new byte[]{}, "") + entry.getValue());
        }
        EventTracker.onEvent(context, StringDecoder.decode(new byte[]{}, ""), params);
    }

    /**
     * Missing or empty parameter values are skipped, so the event may carry fewer than five
     * entries, or none.
     */
    private void putQueryParam(Uri uri, String key, Map<String, String> params) {
        String value = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
