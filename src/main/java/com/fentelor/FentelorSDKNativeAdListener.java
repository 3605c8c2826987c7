/*
 * Callbacks for native ad display, click and dismissal events, each given the placement ID.
 */
package com.fentelor;

import com.base.IPublic;

public interface FentelorSDKNativeAdListener extends IPublic {
    void onNativeAdDismissed(String placementId);

    void onNativeAdDidShown(String placementId);

    void onNativeAdClicked(String placementId);
}
