/*
 * Singleton that decides from a position config's cache flag whether the high-value cache applies,
 * and logs fill requests by position type key.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

import unnamed.DebugLog;

/**
 * 高价值缓存池管理：开启缓存的广告位使用高价值缓存，缺少缓存时记下待补充的类型
 */
public class HighEcpmPoolManager {

    private static final HighEcpmPoolManager INSTANCE = new HighEcpmPoolManager();

    public static HighEcpmPoolManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String adPosId, PositionConfigBean config) {
        // A null config means disabled; adPosId does not affect the result.
        return config != null && config.isEnableCache();
    }

    public void requestFill(String positionTypeKey) {
        DebugLog.log(3, positionTypeKey);
    }
}
