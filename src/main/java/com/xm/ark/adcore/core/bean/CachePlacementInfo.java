/*
 * Immutable record of a cached placement: placement and source ids, ecpm, priority and cache time,
 * all set once in the constructor.
 */
package com.xm.ark.adcore.core.bean;

/**
 * 缓存中的广告位信息
 */
public class CachePlacementInfo {

    private final String placementId;
    private final String sourceId;
    /**
     * A boxed Double, so ecpm may be null, and unboxing a null value throws NullPointerException.
     */
    private final Double ecpm;
    private final int priority;
    private final long cacheTime;

    public CachePlacementInfo(String placementId, String sourceId, Double ecpm, int priority, long cacheTime) {
        this.placementId = placementId;
        this.sourceId = sourceId;
        this.ecpm = ecpm;
        this.priority = priority;
        this.cacheTime = cacheTime;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Double getEcpm() {
        return ecpm;
    }

    public int getPriority() {
        return priority;
    }

    public long getCacheTime() {
        return cacheTime;
    }
}
