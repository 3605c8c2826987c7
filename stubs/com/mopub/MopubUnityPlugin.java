/*
 * Stand-in for the ad plugin's Unity bridge: it only holds the activity the SDK hands it.
 */
package com.mopub;

import android.app.Activity;

public class MopubUnityPlugin {

    public static Activity mActivity;
}
