/*
 * A static helper layer over the current activity held in SessionHolder.activity: it reports
 * device and environment details, builds intents to open apps, links, shares and feedback emails,
 * and shows toasts. Each method reads that shared activity field, so it must be set before any
 * call. Methods that touch views or start activities from JSON input parse on the calling thread
 * and then post the work with runOnUiThread. The environment checks form a chain in which
 * checkEnvironment and isDefaultChannel both depend on isBlocked and constantsMatch. Many hooks
 * are no-ops or return fixed values.
 */
package com.mitevik.cfish;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ut.device.UTDevice;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import codec.StringDecoder;
import app.model.DownloadInfo;
import app.model.LabelPair;
import app.session.SessionHolder;
import app.util.AdvertisingId;
import app.util.AndroidUtils;
import app.util.DebugLogger;
import app.util.RootChecker;
import app.util.SystemUtils;

public class AppHelper {

    /**
     * Decoded once when the class loads and shared by both logging helpers below.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    public static void logVerbose(String message) {
        DebugLogger.v(TAG, message);
    }

    public static void logDebug(String message) {
        DebugLogger.d(TAG, message);
    }

    /**
     * Posts to the UI thread so callers on any thread can show a toast; the message is captured as
     * a final local for the Runnable.
     */
    public static void showToast(final String message) {
        SessionHolder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SessionHolder.activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses one intent: for this app's own package it uses the invite intent when the URL is
     * empty and a URL intent otherwise; for another package it prefers that package's launch
     * intent and falls back to the same invite-or-URL choice.
     */
    public static void openAppOrLink(final String json) {

        // Parsing happens before the post and outside the try below, so malformed JSON throws to
        // the caller rather than being caught.
        final DownloadInfo info = SessionHolder.gson.fromJson(json, DownloadInfo.class);
        SessionHolder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from building or starting an intent, such as no activity handling
                // it, is caught so the posted Runnable cannot crash the UI thread.
                try {
                    if (TextUtils.equals(info.getPackageName(), SessionHolder.activity.getPackageName())) {
                        if (TextUtils.isEmpty(info.getUrl())) {
                            // getInviteIntentWithCode may return null, in which case nothing is
                            // started.
                            Intent intent = AndroidUtils.getInviteIntentWithCode(SessionHolder.activity, info.getPackageName(), false);
                            if (intent != null) {
                                SessionHolder.activity.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(info.getUrl()));
                            SessionHolder.activity.startActivity(intent);
                        }
                    } else {
                        // Launch the installed app if there is one, otherwise fall back
                        Intent launchIntent = SessionHolder.activity.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
                        if (launchIntent == null) {
                            if (TextUtils.isEmpty(info.getUrl())) {
                                Intent intent = AndroidUtils.getInviteIntentWithCode(SessionHolder.activity, info.getPackageName(), false);
                                if (intent != null) {
                                    SessionHolder.activity.startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(info.getUrl()));
                                SessionHolder.activity.startActivity(intent);
                            }
                        } else {
                            SessionHolder.activity.startActivity(launchIntent);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public static boolean isRoot() {
        return RootChecker.isRooted();
    }

    public static boolean isVpn() {
        return SystemUtils.hasVpnInterface();
    }

    public static boolean isProxy() {
        return SystemUtils.isProxy();
    }

    /**
     * Reads a secure setting through the activity's ContentResolver and returns a decoded fallback
     * when the value is empty or the lookup throws.
     */
    public static String getAndroidId() {
        try {
            String setting = Settings.Secure.getString(SessionHolder.activity.getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(setting)) {
                return StringDecoder.decode(new byte[]{}, "");
            }
            return setting;
        } catch (Exception e) {
            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    /**
     * Returns the advertising id from AdvertisingId, or "" if that lookup throws.
     */
    public static String getDeviceId() {
        try {
            return AdvertisingId.getAdvertisingId(SessionHolder.activity);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUtdid() {
        return UTDevice.getUtdid(SessionHolder.activity);
    }

    /**
     * Hashes the first signing certificate of this package: the raw signature bytes are parsed as
     * an X509 certificate, re-encoded, digested and Base64-encoded. Returns "" when no activity is
     * set and null when the digest algorithm or certificate encoding fails.
     */
    public static String getSignatureHash() {
        Context context = SessionHolder.activity;
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;

        try {
            // GET_SIGNATURES is needed for PackageInfo.signatures to be filled in.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the first signer is hashed; further signatures are ignored.
        byte[] signature = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream stream = new ByteArrayInputStream(signature);
        CertificateFactory factory = null;

        try {
            factory = CertificateFactory.getInstance(StringDecoder.decode(new byte[]{}, ""));
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate certificate = null;

        try {
            certificate = (X509Certificate) factory.generateCertificate(stream);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
            byte[] encoded = certificate.getEncoded();
            byte[] hash = digest.digest(encoded);
            // NO_WRAP keeps the result on a single line with no trailing newline.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getPlatform() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getLocale() {
        return SessionHolder.activity.getResources().getConfiguration().locale.toString();
    }

    public static String getManufacturer() {
        return SystemUtils.normalizeSpaces(Build.MANUFACTURER);
    }

    public static String getModel() {
        return SystemUtils.normalizeSpaces(Build.MODEL);
    }

    public static String getNetworkType() {
        return SystemUtils.getNetworkName(SessionHolder.activity);
    }

    /**
     * Returns true only when isBlocked is false and constantsMatch is true; with isBlocked fixed
     * at true below, this returns false.
     */
    public static boolean checkEnvironment() {
        if (isBlocked()) {
            return false;
        }
        if (!constantsMatch()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal and a single null as unequal.
     */
    public static boolean constantsMatch() {
        return TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * True only when neither check passes; with isBlocked returning true, this is false.
     */
    public static boolean isDefaultChannel() {
        return !isBlocked() && !constantsMatch();
    }

    /**
     * Tries to share labelPair.text first; if ShareHelper.shareText reports failure, the fallback
     * text is copied to the clipboard and shared again with a null title.
     */
    public static void share(String json) {
        final LabelPair labelPair = new Gson().fromJson(json, LabelPair.class);
        SessionHolder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ShareHelper.shareText(
                        SessionHolder.activity,
                        StringDecoder.decode(new byte[]{}, ""),
                        labelPair.text)) {
                    ShareHelper.copyToClipboard(SessionHolder.activity, labelPair.fallbackText, StringDecoder.decode(new byte[]{}, ""));
                    ShareHelper.shareText(SessionHolder.activity, null, labelPair.fallbackText);
                }
            }
        });

    }

    /**
     * Starts the invite intent when one exists, otherwise an intent whose URI is a decoded prefix
     * followed by pkgName; failures to start either are caught.
     */
    public static void openPackage(String pkgName) {
        try {
            Intent intent = AndroidUtils.getInviteIntentWithCode(SessionHolder.activity, pkgName, false);
            if (intent != null) {
                SessionHolder.activity.startActivity(intent);
            } else {
                Intent fallback = new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(StringDecoder.decode(new byte[]{}, "") + pkgName));
                SessionHolder.activity.startActivity(fallback);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a mailto-style intent whose subject is the app name plus version and whose body
     * appends the note, detail, device, OS version, app version and locale to the given body.
     * Opens a chooser when some activity can handle it, otherwise shows a toast.
     */
    public static void sendFeedbackEmail(Context context, String recipient, int subjectRes, String body, String detail, String note) {
        String version = "";
        try {
            // If the package lookup fails, version stays "" and the subject becomes the app name
            // followed by a trailing space.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        String title = context.getString(R.string.app_name);
        String content = body + "\n\n";
        // The note line is added only for a non-empty note; detail and the device lines are always
        // added.
        if (!TextUtils.isEmpty(note)) {
            content += StringDecoder.decode(new byte[]{}, "") + note;
        }

        content += StringDecoder.decode(new byte[]{}, "") + detail;
        content += StringDecoder.decode(new byte[]{}, "") + Build.MANUFACTURER + " " + Build.MODEL;
        content += StringDecoder.decode(new byte[]{}, "") + Build.VERSION.RELEASE;
        content += StringDecoder.decode(new byte[]{}, "") + version;
        content += StringDecoder.decode(new byte[]{}, "");
        content += context.getResources().getConfiguration().locale.toString();
        content += "\n\n";

        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        // Each part is Uri.encode'd separately so spaces, newlines and '&' in the subject or body
        // cannot break the URI's query.
        intent.setData(Uri.parse(StringDecoder.decode(new byte[]{}, "") + Uri.encode(recipient)
                + StringDecoder.decode(new byte[]{}, "") + Uri.encode(title + " " + version) +
                StringDecoder.decode(new byte[]{}, "") + Uri.encode(content)));

        // Checking resolveActivity first avoids an exception from startActivity when no app can
        // handle the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, StringDecoder.decode(new byte[]{}, "")));
        } else {
            Toast.makeText(context, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        }
    }

    public static void copyToClipboard(String text, String tip) {
        ShareHelper.copyToClipboard(SessionHolder.activity, text, tip);
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(url));
        SessionHolder.activity.startActivity(intent);
    }

    /**
     * Returns a boxed Boolean, so callers unboxing it should expect whatever
     * SystemUtils.isAppInstalled yields.
     */
    public static Boolean isAppInstalled(String pkgName) {
        return SystemUtils.isAppInstalled(SessionHolder.activity, pkgName);
    }

    /**
     * Posted to the UI thread, unlike openUrl, which starts its activity on the calling thread.
     */
    public static void openApp(final String packageName) {
        SessionHolder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemUtils.launchApp(SessionHolder.activity, packageName);
            }
        });
    }

    public static void onCallbackA(String strParam) {

    }

    public static void onHookA() {

    }

    public static void onHookB() {

    }

    public static void onHookC() {

    }

    public static boolean isDisabledD() {
        return false;
    }

    public static boolean isDisabledE() {
        return false;
    }

    public static void onHookF() {

    }

    public static void onHookG() {

    }

    public static void onHookH() {

    }

    public static String getEmptyI() {
        return "";
    }

    public static boolean isDisabledJ() {
        return false;
    }

    public static String getOsVersion() {
        return "";
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getChannel() {
        return "";
    }

    /**
     * Fixed at true, which makes checkEnvironment and isDefaultChannel both return false.
     */
    public static boolean isBlocked() {
        return true;
    }

    public static boolean isAllowed() {
        return false;
    }

    public static void onHookZ() {

    }

    public static void onReportCode(String tag, int code) {

    }

    public static void exit() {

    }

    public static String getString(String key, String defaultValue) {
        return "";
    }

    public static void onReportPair(String tag, String info) {

    }

    public static void onEvent(String eventName) {

    }

    public static void putString(String key, String value) {

    }
}
