/*
 * Holds one static instance of each of the four loader pools, created when the class loads, and
 * hands them out by role. Callers that fetch the same role always get the same pool object.
 */
package com.xm.ark.adcore.ad.loader.cache;

/**
 * 四个广告缓存池
 */
public class AdLoaderCache {

    private static final NormalPool NORMAL_POOL = new NormalPool();
    private static final HighEcpmPool HIGH_ECPM_POOL = new HighEcpmPool();
    private static final AdCodeSharePool SHARE_POOL = new AdCodeSharePool();
    private static final BottomAdPool BOTTOM_AD_POOL = new BottomAdPool();

    public static NormalPool defaultPool() {
        return NORMAL_POOL;
    }

    public static HighEcpmPool highEcpmPool() {
        return HIGH_ECPM_POOL;
    }

    public static AdCodeSharePool sharePool() {
        return SHARE_POOL;
    }

    public static BottomAdPool sdkLoadPool() {
        return BOTTOM_AD_POOL;
    }

    /**
     * Each of the three operate accessors returns its fixed pool whatever key is passed, so the
     * key must be given again to cacheLoader or getLoader.
     */
    public static ICacheOperate defaultOperate(String key) {
        return NORMAL_POOL;
    }

    public static ICacheOperate highEcpmOperate(String key) {
        return HIGH_ECPM_POOL;
    }

    public static ICacheOperate sdkLoadOperate(String key) {
        return BOTTOM_AD_POOL;
    }
}
