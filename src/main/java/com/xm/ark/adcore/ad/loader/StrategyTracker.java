/*
 * Singleton that allows the upgrade exactly when the position config exists and has caching turned
 * on; a null config returns false and adPosId is not read.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

/**
 * 策略升级判断：开启缓存的广告位可直接使用缓存中的最优广告
 */
public class StrategyTracker {

    private static final StrategyTracker INSTANCE = new StrategyTracker();

    public static StrategyTracker getInstance() {
        return INSTANCE;
    }

    public boolean canUpgrade(String adPosId, PositionConfigBean config) {
        return config != null && config.isEnableCache();
    }
}
