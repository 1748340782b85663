/*
 * Singleton that enables the fallback pool for a position exactly when its config exists and has
 * caching turned on; the position id is not consulted.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

/**
 * 兜底缓存池策略：开启缓存的广告位可使用兜底广告
 */
public class SdkLoadPolicy {

    private static final SdkLoadPolicy INSTANCE = new SdkLoadPolicy();

    public static SdkLoadPolicy getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String adPosId, PositionConfigBean config) {
        return config != null && config.isEnableCache();
    }
}
