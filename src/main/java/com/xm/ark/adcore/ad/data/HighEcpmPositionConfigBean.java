/*
 * Contains only a nested item type: a position config that is always parsed as not coming from the
 * cache, plus a bidLimitEcpm that stays null until it is assigned.
 */
package com.xm.ark.adcore.ad.data;

import org.json.JSONObject;

/**
 * 高价值广告池的广告位配置
 */
public class HighEcpmPositionConfigBean {

    public static class HighEcpmPositionConfigItem extends PositionConfigBean {

        public Double bidLimitEcpm;

        public HighEcpmPositionConfigItem(JSONObject json) {
            super(json, false);
        }
    }
}
