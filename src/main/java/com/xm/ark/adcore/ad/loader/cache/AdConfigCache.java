/*
 * Process-wide static store for server config: a volatile global config bean plus a concurrent map
 * holding the raw JSON for each ad position id. Each position read builds a new PositionConfigBean
 * from the stored JSON with the cache flag set.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.data.AdConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告服务下发配置的本地缓存：全局配置与各广告位配置
 */
public class AdConfigCache {

    private static volatile GlobalConfigBean globalConfig;
    private static final Map<String, JSONObject> positionConfigs = new ConcurrentHashMap<>();

    /**
     * 尚无全局配置
     */
    public static boolean isEmpty() {
        return globalConfig == null;
    }

    public static GlobalConfigBean getGlobalConfig() {
        return globalConfig;
    }

    public static void setGlobalConfig(GlobalConfigBean config) {
        globalConfig = config;
    }

    public static AdConfig getAdConfig() {
        // The volatile field is read once into a local, so a concurrent setGlobalConfig cannot
        // swap it between the null check and the dereference.
        GlobalConfigBean config = globalConfig;
        return config == null ? null : config.adConfig;
    }

    /**
     * 缓存的广告位配置（每次取出一份标记为来自缓存的副本），没有时为 null
     */
    public static PositionConfigBean getPositionConfig(String adPosId) {
        JSONObject json = positionConfigs.get(adPosId);
        return json == null ? null : new PositionConfigBean(json, true);
    }

    public static void setPositionConfig(String adPosId, JSONObject json) {
        // ConcurrentHashMap rejects nulls, so a null id or null JSON throws NullPointerException;
        // a second call for the same id replaces the earlier JSON.
        positionConfigs.put(adPosId, json);
    }
}
