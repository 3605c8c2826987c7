/*
 * Stand-in for Google Play services' availability check: there are no Play services unless a
 * run says so through setAvailable.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private static volatile boolean available;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Says whether Play services are present on this device from now on. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Only two codes come back here, while the real check can also answer codes such as
        // SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED.
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
