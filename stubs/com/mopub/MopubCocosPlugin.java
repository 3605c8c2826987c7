/*
 * Stand-in for the ad plugin's Cocos2d-x bridge: it only holds the activity the SDK hands it.
 */
package com.mopub;

import android.app.Activity;

public class MopubCocosPlugin {

    public static Activity mActivity;
}
