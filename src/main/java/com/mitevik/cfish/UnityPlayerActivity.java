/*
 * Hosts the Unity player and acts as the bridge between it and Android. onCreate shows the splash
 * screen and a loading overlay, restores the saved user id, logs launch events, and wires session
 * results to Unity; each lifecycle callback then sends its own message to Unity. Unity calls the
 * public cfish_ methods to read device and app info, log analytics events, open store pages or
 * links, vibrate, and encrypt or decrypt strings. Most of these hand off to AppHelper, and those
 * that touch views or start activities are posted to the UI thread. State shared across calls
 * lives in the static App.UID and App.INVITE_CODE fields and in values persisted through
 * SystemUtils.
 */
package com.mitevik.cfish;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import codec.StringDecoder;
import app.callback.ResultCallback;
import app.session.SessionHolder;
import app.util.AndroidUtils;
import app.util.EventTracker;
import app.util.SystemUtils;
import app.util.VibrationUtils;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import splash.SplashHelper;
import crypto.CryptoHelper;

import java.util.Locale;
import java.util.Map;

/**
 * The inherited mUnityPlayer field, used below for the overlay and the delayed dismiss, comes from
 * this superclass.
 */
public class UnityPlayerActivity extends com.mopub.UnityPlayerActivity {

    /**
     * An instance field rather than a constant, so each activity instance keeps its own copy of
     * the log tag.
     */
    private String TAG = StringDecoder.decode(new byte[]{}, "");
    private boolean isShowingBanner = false;
    /**
     * Kept in a field so that onDestroy can unregister it; it stays null until initNetWork runs.
     */
    public NetworkChangedReceiver networkChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, which is why this call
        // comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 计算启动页和resume的事件埋点
        calculateLauncherPage();

        // 显示splash
        SplashHelper.showSplash(this, StringDecoder.decode(new byte[]{}, ""));
        SessionHolder.setActivity(this);
        initLogin();
        initAccountCheck();
        receiverPushMessage(getIntent());
        initNetWork();
        // Restores the id that cfish_sendUID persisted and puts it in the static App.UID; it falls
        // back to an empty string when nothing was stored.
        App.UID = SystemUtils.getString(this, StringDecoder.decode(new byte[]{}, ""), "");
        initAd();
        // The overlay is removed by cfish_hideSplashPage or by the delayed task below, whichever
        // runs first. Calling dismiss a second time is left to LoadingOverlay to handle.
        LoadingOverlay.getInstance().show(this, mUnityPlayer);
        // 10 * 1000 ms gives a 10-second fallback, so the overlay is cleared even if Unity never
        // calls cfish_hideSplashPage.
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingOverlay.getInstance().dismiss();
            }
        }, 10 * 1000);

        statisticsOsArch();
        initFBEvent();

        // Writes 0 to a persisted int each time the activity is created.
        SystemUtils.saveInt(this, StringDecoder.decode(new byte[]{}, ""), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that a later getIntent() returns this one and not the
        // intent that first started the activity.
        setIntent(intent);
        receiverPushMessage(intent);
    }

    /**
     * 统计系统架构，多少手机是64位，多少是32位
     */
    private void statisticsOsArch() {
        // Starts from a default label. It is replaced only when the device reports 64-bit ABIs,
        // and an exception switches it to a third label.
        String abi = StringDecoder.decode(new byte[]{}, "");
        try {
            //获取CPU ABI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Build.SUPPORTED_64_BIT_ABIS exists only from API 21, which is why the SDK check
                // guards it.
                if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    abi = StringDecoder.decode(new byte[]{}, "");
                }
            }
        } catch (Exception e) {
            abi = StringDecoder.decode(new byte[]{}, "");
        }

        String model;
        if (!TextUtils.isEmpty(Build.MODEL)) {
            // The ABI label and the model are joined with nothing between them, because the ""
            // adds no characters.
            model = abi + "" + Build.MODEL;
        } else {
            model = abi;
        }

        // Sends one event per activity creation, with the ABI and model string as its value.
        EventTracker.onEvent(this, StringDecoder.decode(new byte[]{}, ""), model);
    }


    private void receiverPushMessage(final Intent intent) {
        // Reads an extra from the launch intent or a new intent. It is logged only when present; a
        // missing extra does nothing.
        String data = intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
        if (data != null) {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + data);
        }
    }


    /**
     * 检查网络变化
     */
    private void initNetWork() {
        networkChangedReceiver = new NetworkChangedReceiver(this);
        // Every session result string is passed to Unity unchanged, as the argument of a fixed
        // object and method.
        SessionHolder.setCallback(new ResultCallback() {
            @Override
            public void onResult(String result) {
                UnityPlayer.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unity is told before super.onDestroy runs, while the other lifecycle callbacks tell
        // Unity after calling super.
        unityOnLifecycle(StringDecoder.decode(new byte[]{}, ""));
        super.onDestroy();
        if (networkChangedReceiver != null) {
            unregisterReceiver(networkChangedReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityOnLifecycle(StringDecoder.decode(new byte[]{}, ""));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        unityOnLifecycle(StringDecoder.decode(new byte[]{}, ""));
        MobclickAgent.onResume(this);
        calculateOnResume();
        // When a share has finished, this sends the string "true" to Unity and then recycles the
        // helper, so a later resume does not report the same share again.
        if (ShareHelper.isReady()) {
            UnityPlayer.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), String.valueOf(ShareHelper.isReady()));
            ShareHelper.recycle();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        unityOnLifecycle(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unityOnLifecycle(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * 事件：启动页
     */
    public void calculateLauncherPage() {
        // The flag defaults to true. On the first launch after install the first event fires and
        // the flag is saved as false, so every later launch takes the else branch.
        if (SystemUtils.getBoolean(this, StringDecoder.decode(new byte[]{}, ""), true)) {
            EventTracker.onEvent(this, StringDecoder.decode(new byte[]{}, ""));
            SystemUtils.saveBoolean(this, StringDecoder.decode(new byte[]{}, ""), false);
        } else {
            EventTracker.onEvent(this, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * 事件：Resume
     */
    public void calculateOnResume() {
        // Fires only while its persisted flag is still true (default true), then clears it. The
        // event is therefore logged at most once until app data is cleared.
        if (SystemUtils.getBoolean(this, StringDecoder.decode(new byte[]{}, ""), true)) {
            EventTracker.onEvent(this, StringDecoder.decode(new byte[]{}, ""));
            SystemUtils.saveBoolean(this, StringDecoder.decode(new byte[]{}, ""), false);
        }
    }


    /**
     * The shared path that every lifecycle callback uses: it sends the given message as the
     * argument of a fixed Unity object and method.
     */
    public void unityOnLifecycle(String message) {
        UnityPlayer.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), message);
    }


    private void initLogin() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
    }

    private void initAccountCheck() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取是否连上网络
     */
    public boolean cfish_isNetworkAvailable() {
        return AndroidUtils.isNetworkAvailable(this);
    }

    /**
     * These getters are called from Unity and return the AppHelper value without changing it.
     */
    public int cfish_ver_code() {
        return AppHelper.getVersionCode();
    }

    public String cfish_pg() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    public boolean cfish_debug() {
        return AppHelper.checkEnvironment();
    }

    public String cfish_lang() {
        return AppHelper.getLocale();
    }

    public String cfish_ver() {
        // getPlatform is called twice, once for the log line and once for the return value.
        Log.e(TAG, AppHelper.getPlatform());
        return AppHelper.getPlatform();
    }

    public String cfish_dev_fac() {
        return AppHelper.getManufacturer();
    }

    public String cfish_channel() {
        return AppHelper.getChannel();
    }

    public int cfish_sdk_int() {
        return AppHelper.getSdkVersion();
    }

    public String cfish_dev_model() {
        return AppHelper.getModel();
    }

    public String cfish_network() {
        return AppHelper.getNetworkType();
    }

    public boolean cfish_isRoot() {
        return AppHelper.isRoot();
    }

    public String cfish_os_ver() {
        return AppHelper.getOsVersion();
    }

    public boolean cfish_isProxy() {
        return AppHelper.isProxy();
    }

    public boolean cfish_isVPN() {
        return AppHelper.isVpn();
    }

    public String cfish_umid() {
        return AppHelper.getUtdid();
    }

    public String cfish_aid() {
        return AppHelper.getAndroidId();
    }

    public String cfish_hash() {
        return AppHelper.getSignatureHash();
    }

    public String cfish_getCountry() {
        // Comes from the JVM default locale and can be an empty string when that locale has no
        // country.
        return Locale.getDefault().getCountry();
    }

    public String cfish_getFirebaseToken() {
        return SystemUtils.getString(this, StringDecoder.decode(new byte[]{}, ""), "");
    }

    public boolean cfish_firebaseIsLogin() {
        return false;
    }

    public void cfish_firebaseSignOut() {

    }

    public String cfish_getAdWords() {
        return SystemUtils.getString(this, StringDecoder.decode(new byte[]{}, ""), "");
    }

    public void cfish_clearAdWords() {
        // Stores an empty string instead of removing the key, so cfish_getAdWords afterwards
        // returns "", just as if nothing had been saved.
        SystemUtils.saveString(this, StringDecoder.decode(new byte[]{}, ""), "");
    }


    /**
     * 发送反馈邮件
     */
    public void cfish_feedback(final String msg) {
        // Posted to the Android UI thread, because Unity calls these bridge methods from its own
        // thread and starting an email activity needs the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The invite code is whatever cfish_onProfileSignIn last put in App.INVITE_CODE.
                AppHelper.sendFeedbackEmail(UnityPlayerActivity.this, StringDecoder.decode(new byte[]{}, ""), R.string.feedback_subject, getString(R.string.feedback_text), App.INVITE_CODE, msg);
            }
        });
    }

    public void cfish_copy(String text, String tip) {
        AppHelper.copyToClipboard(text, tip);
    }

    public void cfish_share(final String content) {
        AppHelper.share(content);
    }

    public void cfish_toast(final String msg) {
        AppHelper.showToast(msg);
    }


    /**
     * 友盟统计登录事件
     */
    public void cfish_onProfileSignIn(String sys_user_id) {
        // The raw id is stored as the invite code, but analytics gets only its hash. For example,
        // "abc" is sent as "96354". A null id throws at hashCode after INVITE_CODE has already
        // been set.
        App.INVITE_CODE = sys_user_id;
        MobclickAgent.onProfileSignIn(String.valueOf(sys_user_id.hashCode()));
    }


    /**
     * Unity调用友盟事件
     */
    public void cfish_onEvent(String event) {
        EventTracker.onEvent(this, event);
    }

    public void cfish_onEventParam(String event, String param) {
        EventTracker.onEvent(this, event, param);
    }

    public void cfish_onEvent(String event, Map<String, String> params) {
        EventTracker.onEvent(this, event, params);
    }

    public void cfish_onEventValue(String event, int value) {
        // Passes a null parameter map together with the numeric value.
        EventTracker.onEventValue(this, event, null, value);
    }


    /**
     * 打开GooglePlay
     */
    public void cfish_openAppInGooglePlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppHelper.openPackage(getPackageName());
            }
        });
    }

    /**
     * 更新应用
     *
     * @param link 更新链接
     */
    public void cfish_updateApp(final String link) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppHelper.openAppOrLink(link);
            }
        });
    }

    /**
     * Opens this app's own package page, exactly as cfish_openAppInGooglePlay does.
     */
    public void cfish_rateStar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppHelper.openPackage(getPackageName());
            }
        });
    }


    public void cfish_setAdLimitConfig(final String jsonVlue) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + jsonVlue);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void cfish_sendUID(final String uid) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + uid);
        // Updates both the in-memory UID and the persisted copy, so the next onCreate restores
        // this value.
        runOnUiThread(() -> {
            App.UID = uid;
            SystemUtils.saveString(UnityPlayerActivity.this, StringDecoder.decode(new byte[]{}, ""), uid);
        });
    }

    public void cfish_hideSplashPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the splash screen and dismisses the overlay as soon as Unity is ready,
                // ahead of the 10-second fallback.
                SplashHelper.hideSplash(UnityPlayerActivity.this, StringDecoder.decode(new byte[]{}, ""));
                LoadingOverlay.getInstance().dismiss();
            }
        });
    }


    public void cfish_onFBEvent(String event) {

    }

    public void cfish_onFBEvent(String event, double value) {

    }

    public void cfish_onFBEvent(String event, double value, String googleToken) {

    }

    public void cfish_onFBEvent(String event, String googleToken) {

    }

    public void cfish_clickSubscribeBtn(final String arg) {
        runOnUiThread(() -> {
        });
    }

    public void cfish_clickInAppBtn(final String arg) {
        runOnUiThread(() -> {
        });
    }


    public void cfish_setIntstitlAdInterval(final int seconds) {

    }

    public void cfish_queryPurchaseHistory() {

    }


    public String cfish_imsi() {
        return "";
    }

    public void cfish_accountKitTokenCheck(final String token) {
    }


    public void cfish_preLoadVideoAd(final String arg) {

    }

    public void cfish_showVideoAd(final String arg) {

    }

    public boolean cfish_isPreLoadVideoAdSuccess(final String arg) {
        return false;
    }

    private void initAd() {
    }

    public void cfish_preLoadInterstitialAd(final String arg) {
    }

    public boolean cfish_isPreLoadIntersititialAd(final String arg) {
        return false;
    }


    public void cfish_showInterstitialAd(final String arg) {
    }


    public void cfish_showBannerAdView() {
    }

    public void cfish_hideBannerAdView() {
    }

    public void resetAdConfig() {
    }

    public void cfish_directorInitSuccess() {
    }

    public void cfish_setAdConfig(String jsonVlue) {
    }


    public void cfish_startLevel(final String level) {
    }

    public void cfish_finishLevel(final String level) {
    }

    public void cfish_failLevel(final String level) {
    }

    public void cfish_setPlayerLevel(final int level) {
    }

    public void cfish_facebookLogin() {
    }

    public void cfish_googleLogin() {
    }

    public void cfish_openAppInGooglePlayByPg(final String arg) {
        // Unlike cfish_openAppInGooglePlay, this opens the page of the package named by the
        // argument.
        runOnUiThread(() -> AppHelper.openPackage(arg));
    }

    public void cfish_openWebPage(final String arg) {
        runOnUiThread(() -> AppHelper.openUrl(arg));
    }

    public boolean cfish_checkAppInstalled(final String arg) {
        return AppHelper.isAppInstalled(arg);
    }

    public void cfish_openApp(final String arg) {
        runOnUiThread(() -> AppHelper.openApp(arg));
    }

    public void cfish_openIronsource() {
    }

    public void cfish_openFyber() {
    }

    public void cfish_openTayjor() {
    }

    public void cfish_vibrate(long time, int power) {
        // Each call starts a new thread, so overlapping calls run at the same time, each with its
        // own duration and strength.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VibrationUtils.vibrate(UnityPlayerActivity.this, time, power);
            }
        }).start();

    }

    public void cfish_virateCancel() {
        runOnUiThread(() -> {
                    VibrationUtils.cancelVibration(this);
                }
        );
    }

    private void initFBEvent() {
    }



    /**
     * Works only on API 23 and above; older devices get "". When ext is not empty, the plaintext
     * is value + separator + ext, which lets cfish_decryptedString check the suffix later. On
     * failure the key is logged and reported, and "" is returned.
     */
    public String cfish_encryptedString(final String key, final String value, final String ext) {
        String encodeResult = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return CryptoHelper.forContext(App.instance)
                        .encrypt(!TextUtils.isEmpty(ext) ? (value + StringDecoder.decode(new byte[]{}, "") + ext) : value, null);
            } catch (Exception e) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + key);
                MobclickAgent.reportError(App.instance, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + e.toString());
                e.printStackTrace();
            }
        }
        return encodeResult;
    }

    public String cfish_decryptedString(final String key, final String decodeValue, final String ext) {

        // Empty or null input returns "" without calling the cipher.
        if (TextUtils.isEmpty(decodeValue))
            return "";

        String decryptedValue = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Below API 23, or when decryption throws, decryptedValue stays "" and is returned
                // as is.
                decryptedValue = CryptoHelper.forContext(App.instance).decrypt(decodeValue, null);

                // With no ext, or an empty result, the decrypted text is returned whole.
                if (!TextUtils.isEmpty(ext) && !TextUtils.isEmpty(decryptedValue)) {
                    String targetExt = StringDecoder.decode(new byte[]{}, "") + ext;
                    // A suffix mismatch returns "", so a value encrypted with a different ext is
                    // never handed back.
                    if (!decryptedValue.endsWith(targetExt)) {
                        return "";
                    }
                    // endsWith has already held, so lastIndexOf finds where the final
                    // separator+ext starts. For example, "100"+S+"u1" with ext "u1" gives back
                    // "100", even if the value itself contains S.
                    return decryptedValue.substring(0, decryptedValue.lastIndexOf(targetExt));
                }
            } catch (Exception e) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + key);
                MobclickAgent.reportError(App.instance, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + e.toString());
                e.printStackTrace();
            }
        }
        return decryptedValue;
    }


    public String cfish_idfa() {
        return SystemUtils.getString(this, StringDecoder.decode(new byte[]{}, ""), "");
    }

    public String cfish_getAppName() {
        try {
            final PackageManager pm = getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // labelRes is 0 when the label is a literal and not a resource. getString(0) then
            // throws, and the catch returns "".
            return getResources().getString(packageInfo.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int cfish_buildType() {
        // Returns 3 for blocked, and that check comes first. It returns 1 for the default channel
        // and 2 for every other case.
        if (AppHelper.isBlocked()) {
            return 3;
        }

        if (AppHelper.isDefaultChannel()) {
            return 1;
        }
        return 2;
    }


    public void cfish_reportError(final String debugStr) {
        // Removes repeats by hashing the version code followed by the message. For example,
        // version 5 and "npe" hash the string "5npe".
        int versionCode = AppHelper.getVersionCode();
        // 版本号 + debug log
        int debugVal = (versionCode + debugStr).hashCode();
        int oldDebugValue = SystemUtils.getInt(UnityPlayerActivity.this, StringDecoder.decode(new byte[]{}, ""), 0);
        // The error is reported only when its hash differs from the last one stored. Back-to-back
        // repeats in the same version are sent once, while alternating messages are each sent
        // every time. A hash equal to the default 0 is skipped on first use.
        if (debugVal != oldDebugValue) {
            MobclickAgent.reportError(UnityPlayerActivity.this, debugStr);
            SystemUtils.saveInt(UnityPlayerActivity.this, StringDecoder.decode(new byte[]{}, ""), debugVal);
        }
    }
}
