/*
 * Holds one placement read once from JSON: its id, platform name, eCPM, priority and weight, with
 * missing keys read as empty strings or 0. AdChainCreator looks up the ad source by sourceType,
 * and AdLoader takes its starting eCPM from here.
 */
package com.xm.ark.adcore.ad.data;

import org.json.JSONObject;

/**
 * 广告分层中的一个广告位
 */
public class AdPlacementInfo {

    private final String placementId;
    private final String sourceType;
    private final double ecpm;
    private final int priority;
    private final int weight;

    /**
     * The JSON object must not be null, because every field is read from it.
     */
    public AdPlacementInfo(JSONObject json) {
        placementId = json.optString("placementId");
        sourceType = json.optString("sourceType");
        ecpm = json.optDouble("ecpm", 0);
        priority = json.optInt("priority");
        weight = json.optInt("weight");
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * 广告平台名
     */
    public String getSourceType() {
        return sourceType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }
}
