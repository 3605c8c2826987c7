/*
 * Static helpers for checking connectivity, querying packages, starting activities without letting
 * exceptions escape, building view intents aimed at one target package, reading streams and
 * computing MD5 hex digests. The first static block fills the target package name and both URI
 * prefixes once from StringDecoder. getMarketIntent and getInviteIntentWithCode append text to a
 * prefix, can first require a network via isNetworkAvailable, and pin the intent to the target
 * package's activity when the package manager resolves one. The MD5 methods share one
 * MessageDigest created in a second static block, and the methods that use it are synchronized so
 * reset, update and digest calls on it don't interleave.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import codec.StringDecoder;

import com.mitevik.cfish.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Utility methods for Android
 */
public class AndroidUtils {

    /**
     * Package name used by isTargetInstalled and to pick the resolved activity in both intent
     * builders; it holds the initial value until the static block below assigns it.
     */
    private static String targetPackage = "";
    /**
     * Prefix to which getInviteIntentWithCode appends the assembled invite code to form the intent
     * URI.
     */
    public static String inviteUriPrefix = "";
    private static String marketUriPrefix = "";

    static {
        // All three values are assigned once at class load, before any static method in this class
        // can read them.
        targetPackage = StringDecoder.decode(new byte[]{}, "");
        inviteUriPrefix = StringDecoder.decode(new byte[]{}, "");
        marketUriPrefix = StringDecoder.decode(new byte[]{}, "");
    }
    /**
     * 判断网络是否可用，包括2g (cdma gprs edge ) 3g 4g 和 wifi 可用状态
     */
    @TargetApi(21)
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm;
        // The decoded name selects the system service, which is cast to ConnectivityManager; a
        // null result makes the method return false.
        cm = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (cm == null) {
            return false;
        } else {
            // An active network must exist and report itself available before the individual
            // networks are scanned.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            if(!info.isAvailable() ){
                return false;
            }
            // From API 21 every network is scanned and any non-VPN one in CONNECTED state counts,
            // so a connected VPN alone never makes this true; the version check keeps
            // getAllNetworks off older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = cm.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo nInfo = cm.getNetworkInfo(network);
                    if(nInfo != null && nInfo.getType() != ConnectivityManager.TYPE_VPN) {
                        if (nInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                            return true;
                        }
                    }
                }
            } else {
                // Older releases scan getAllNetworkInfo instead, where any connected entry counts,
                // with no VPN exclusion.
                NetworkInfo[] netWorkInfos = cm.getAllNetworkInfo();
                if(netWorkInfos == null)
                    return false;
                for (NetworkInfo nInfo : netWorkInfos) {
                    if (nInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike isNetworkAvailable, this ignores the active network and does not exclude VPNs; it
     * returns true as soon as any checked network reports connected.
     */
    public static boolean isConnected(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
            if (connectivity != null) {

                // Below API 21 only the Wi-Fi and mobile entries are read, and either one being
                // connected returns true.
                NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (wifiNetInfo.isConnected()) {
                    return true;
                } else if (mobNetInfo.isConnected()) {
                    return true;
                } else if (!wifiNetInfo.isConnected() && mobNetInfo.isConnected()) {
                    return true;
                } else if (wifiNetInfo.isConnected() && !mobNetInfo.isConnected()) {
                    return true;
                } else if (wifiNetInfo.isConnected()) {
                    return true;
                } else if (mobNetInfo.isConnected()) {
                    return true;
                }
            }

        } else {
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
            if (connectivity != null) {
                // From API 21 every network is checked, skipping those whose info is null.
                Network[] networks = connectivity.getAllNetworks();
                for (int i = 0; i < networks.length; i++){
                    NetworkInfo networkInfo = connectivity.getNetworkInfo(networks[i]);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Delegates to isPackageInstalled with the decoded targetPackage.
     */
    public static boolean isTargetInstalled(Context context) {
        return isPackageInstalled(context, targetPackage);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or empty name returns false without querying the package manager.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // Presence is inferred only from getPackageInfo not throwing NameNotFoundException;
            // the returned info is not used.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns a context for another package created with CONTEXT_IGNORE_SECURITY, or null when the
     * package is missing or one of the caught exceptions occurs, so callers must check for null.
     */
    public static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        try {
            pkgContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (NullPointerException | PackageManager.NameNotFoundException | Resources.NotFoundException localException) {
            pkgContext = null;
        }
        return pkgContext;
    }

    /**
     * Returns 0 when the package is not found; the exception is only printed, so 0 is the caller's
     * only sign of failure.
     */
    public static long getFirstInstallTime(Context context, String packageName) {
        long firstInstallTime = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            firstInstallTime = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         return firstInstallTime;
    }

    /**
     * A null intent is ignored and any exception from startActivity, such as
     * ActivityNotFoundException, is swallowed, so the caller cannot tell whether anything started.
     */
    public static void startActivitySafely(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same null check and swallowing as startActivitySafely, but starts the activity for a result
     * with the given request code.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {

        if (intent == null) {
            return;
        }

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    public static Intent getInviteIntent(Context context, String code) {
        // Always runs the network check, so this returns null when isNetworkAvailable is false.
        return getInviteIntentWithCode(context, code, true);
    }

    public static Intent getMarketIntent(Context context, String code, boolean check) {
        // With check set and no usable network, null is returned and no intent is built.
        if (check && !isNetworkAvailable(context)) {
            return null;
        }

        // The action is decoded at call time and code is appended to marketUriPrefix without any
        // encoding.
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(marketUriPrefix + code));

        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PackageManager pm = context.getPackageManager();
        // The first resolved activity that belongs to targetPackage becomes the explicit
        // component; if none matches, the intent stays implicit and any handler may receive it.
        List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo appInfo : info) {
            if (TextUtils.equals(appInfo.activityInfo.applicationInfo.packageName, targetPackage)) {
                intent.setComponent(new ComponentName(appInfo.activityInfo.applicationInfo.packageName, appInfo.activityInfo.name));
                break;
            }
        }
        return intent;
    }

    public static Intent getInviteIntentWithCode(Context context, String code, boolean check) {
        if (check && !isNetworkAvailable(context)) {
            return null;
        }

        String invitecode = null;
        String packageName = context.getPackageName();
        // Drops the first four characters of this app's package name when it is longer than four
        // and turns dots into underscores, e.g. "com.example.app" becomes "example_app".
        String _packageName = packageName.length() > 4 ? packageName.substring(4, packageName.length()) : packageName;
        _packageName = _packageName.replace('.', '_');
        // A non-empty code that differs from this app's package name is joined to the trimmed name
        // with a decoded separator, then App.INVITE_CODE is added after another separator if it is
        // non-empty; a null or empty code falls back to the bare package name.
        if (!TextUtils.isEmpty(code) && !TextUtils.equals(code, context.getPackageName())) {
            invitecode = code + StringDecoder.decode(new byte[]{}, "") + _packageName;
            String chString = App.INVITE_CODE;
            if (!TextUtils.isEmpty(chString)) {
                invitecode += StringDecoder.decode(new byte[]{}, "") + chString;
            }
        } else {
            invitecode = context.getPackageName();
        }

        // The URI is inviteUriPrefix followed by invitecode exactly as assembled, with no
        // encoding.
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""),
                Uri.parse(inviteUriPrefix + invitecode));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Same component pinning as getMarketIntent: the first activity from targetPackage is
        // chosen, otherwise the intent remains implicit.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo appInfo : info) {
            if (TextUtils.equals(appInfo.activityInfo.applicationInfo.packageName, targetPackage)) {
                intent.setComponent(new ComponentName(appInfo.activityInfo.applicationInfo.packageName, appInfo.activityInfo.name));
                break;
            }
        }
        return intent;
    }

    /**
     * Reads the whole stream as characters in the platform default charset; on IOException it
     * returns what was read so far, and closing both readers also closes the given stream.
     */
    public static String readStream(InputStream is) {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        char[] buffer = new char[1024];
        int read;
        StringBuilder sb = new StringBuilder("");
        try {
            while ((read = bufferedReader.read(buffer)) > 0) {
                sb.append(buffer, 0, read);
            }
        } catch (IOException e) {
            // Do nothing.
        } finally {
            try {
                bufferedReader.close();
                reader.close();
            } catch (IOException e) {
                // do nothing.
            }
        }
        return sb.toString();
    }

    /**
     * Lowercase hex characters indexed by nibble value 0 to 15.
     */
    protected static char[] HEX_DIGITS = new char[]{'0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};
    /**
     * Digest shared by all MD5 methods; it stays null if getInstance throws, after the trace is
     * printed.
     */
    protected static MessageDigest md5Digest = null;

    static {
        try {
            md5Digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * 用于获取一个String的md5值
     *
     * @return 十六进制的摘要字符串
     */
    public static String getMD5String(String str) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return getMD5String(str.getBytes());
    }

    /**
     * 验证MD5计算的字符串是否和指定的md5一致
     *
     * @return 满足条件的返回true 否则返回false
     */
    public static boolean verifyMD5(String str, String md5) {
        // Plain equals against the lowercase hex output, so a digest given in uppercase does not
        // match.
        return getMD5String(str).equals(md5);

    }

    /**
     * 用于获取一个文件的标准MD5某串
     *
     * @return 十六进制的摘要字符串
     * @throws IOException
     */
    public static synchronized String getFileMD5(File file) throws IOException {
        // Synchronized on the class together with getMD5String(byte[]), since both reset and reuse
        // md5Digest; the file is fed in 1 KB chunks, and the stream is closed even if a read
        // throws.
        InputStream input = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int numRead = 0;
        md5Digest.reset();
        try {
            while ((numRead = input.read(buffer)) > 0) {
                md5Digest.update(buffer, 0, numRead);
            }
        } finally {
            input.close();
        }

        return bytesToHex(md5Digest.digest());
    }

    /**
     * Resets the shared digest first so state left by earlier calls cannot leak into this result.
     */
    public static synchronized String getMD5String(byte[] bytes) {
        md5Digest.reset();
        md5Digest.update(bytes);
        return bytesToHex(md5Digest.digest());
    }

    private static String bytesToHex(byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    /**
     * Produces two characters per byte for bytes[offset] up to bytes[offset + length - 1].
     */
    private static String bytesToHexRange(byte[] bytes, int offset, int length) {
        StringBuffer hex = new StringBuffer(length * 2);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexByte(bytes[i], hex);
        }

        return hex.toString();
    }

    private static void appendHexByte(byte b, StringBuffer dest) {
        // The mask strips sign extension from negative bytes, e.g. b = -1 (0xff) gives indices 15
        // and 15, so "ff".
        char hi = HEX_DIGITS[(b >> 4) & 0x0f];
        char lo = HEX_DIGITS[b & 0x0f];
        dest.append(hi);
        dest.append(lo);

    }

}
