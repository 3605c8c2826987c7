/*
 * Gathers device identifiers from one shared instance. The device id, Android id, wlan0 hardware
 * address and puid are read fresh on every call. The OAID and advertising id are fetched once in
 * the background and cached in volatile fields. getFinger starts that fetch under the class lock,
 * so concurrent first calls start it only once; a call with a null context does not start it.
 */
package com.base.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.base.id.Puid;
import com.base.util.LogUtil;
import com.base.util.MiitHelper;
import com.base.util.ThreadUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Device identifiers attached to each event. The OAID and the advertising id arrive
 * asynchronously: both are requested the first time getFinger gets a non-null context, and read
 * "" until they have arrived. A null context gives "" for the identifiers read through it.
 */
public final class FingerInfo {
    private static final FingerInfo INSTANCE = new FingerInfo();

    /**
     * Read and set only inside the synchronized getFinger, so it needs no volatile.
     */
    private boolean idsRequested = false;
    /**
     * Volatile because the OAID callback and the background thread write these fields while other
     * threads read them.
     */
    private volatile String oaid = "";
    private volatile String idfa = "";

    private FingerInfo() {
    }

    public static synchronized FingerInfo getFinger(Context context) {
        if (context != null && !INSTANCE.idsRequested) {
            INSTANCE.idsRequested = true;
            // The application context is handed on because the callback and the background task
            // keep it after this call returns.
            INSTANCE.requestIds(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private void requestIds(final Context context) {
        // MiitHelper delivers the OAID on the main thread, possibly later.
        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String id) {
                LogUtil.d("FingerInfo oaid: " + id);
                // A null id leaves the previous value, so the field is never null.
                if (id != null) {
                    oaid = id;
                }
            }
        }).getDeviceIds(context);

        // Play services must not be asked for the advertising id on the main thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    if (id != null) {
                        idfa = id;
                    }
                } catch (Exception e) {
                    // A failure is only logged; idfa stays "" and is not requested again, because
                    // idsRequested is already true.
                    LogUtil.e("FingerInfo advertising id", e);
                }
            }
        });
    }

    /**
     * The device id the system gives this app, or "" when it gives none or needs a permission the
     * app does not hold.
     */
    public String getImei(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getAndroid_id(Context context) {
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from the settings provider becomes "", so callers never see null.
        return androidId != null ? androidId : "";
    }

    /**
     * Hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or "" when there is no such interface or
     * the system hides its address.
     */
    public String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan != null ? wlan.getHardwareAddress() : null;
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                // The colon goes before every byte except the first, so there is no trailing
                // separator.
                if (builder.length() > 0) {
                    builder.append(":");
                }
                // %02x pads each byte to two hex digits and prints a negative byte as its unsigned
                // value, so the bytes 0x0a and (byte) 0xff give "0a:ff".
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    /**
     * The Google advertising id.
     */
    public String getIdfa() {
        return idfa;
    }

    public String getOAID() {
        return oaid;
    }

    public String getUid(Context context) {
        // Unlike the other context-taking getters, this passes the context on without a null
        // check.
        return Puid.getPuid(context);
    }
}
