/*
 * Wraps one PositionConfigBean that is set once in the constructor and may be null, and returns it
 * unchanged.
 */
package com.xm.ark.adcore.core.bean;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

/**
 * 已取得的广告位配置结果
 */
public class PositionConfigResult {

    private final PositionConfigBean config;

    public PositionConfigResult(PositionConfigBean config) {
        this.config = config;
    }

    public PositionConfigBean getConfig() {
        return config;
    }
}
