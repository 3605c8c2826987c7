/*
 * Holds a network type, placement ID and ad unit ID, set only by the constructor and read back
 * through getters, with no setters.
 */
package com.fentelor;

import androidx.annotation.NonNull;

import com.base.IPublic;

public class FentelorAdInfo implements IPublic {

    private String networkType;
    private String placementId;
    private String adUnitId;

    public FentelorAdInfo(String networkType, String placementId, String adUnitId) {
        this.networkType = networkType;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPlacementId() {
        return placementId;
    }

    @NonNull
    @Override
    public String toString() {
        // Null fields print as "null"; for example x, p, u give
        // [networkType:x---placementId:p---adUnitId:u].
        return "[networkType:" + networkType + "---placementId:" + placementId + "---adUnitId:" + adUnitId + "]";
    }
}
