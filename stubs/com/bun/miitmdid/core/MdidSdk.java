/*
 * Stand-in for the MSA device-id SDK: the OAID is made once per install from a random UUID and
 * kept in SharedPreferences; InitSdk hands it to the listener through a supplier at once and
 * returns 0 for success.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdk {

    private static final int INIT_OK = 0;
    private static final String PREFS_NAME = "msa_mdid_stand_in";
    private static final String KEY_OAID = "oaid";

    public int InitSdk(Context context, IIdentifierListener listener) {
        final String oaid = loadOaid(context);
        // The listener is always told the device is supported here, while the real MSA SDK reports
        // no support on devices without an OAID service.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return INIT_OK;
    }

    private static synchronized String loadOaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String oaid = prefs.getString(KEY_OAID, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_OAID, oaid).commit();
        }
        return oaid;
    }
}
