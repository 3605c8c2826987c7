/*
 * Stand-in for the MSA device-id SDK's static entry point: it starts the SDK and returns its
 * result code.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        // logOn is ignored here, unlike the real SDK, which uses it as its log switch.
        return new MdidSdk().InitSdk(context, listener);
    }
}
