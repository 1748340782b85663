/*
 * Singleton front for the global config. Query methods read AdConfigCache and treat a missing
 * config as empty. requestConfig fetches the config on a background executor and stores the parsed
 * bean. An AtomicBoolean keeps a second fetch from starting while one is running.
 * refreshAutoStrategy and onStrategyMissing both lead into that same fetch. Position type lookups
 * fall back to one shared default that carries the default best-waiting time.
 */
package com.xm.ark.adcore.ad.loader.config;

import android.util.Log;

import com.xm.ark.adcore.ad.data.AdConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.cache.AdConfigCache;
import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.base.utils.net.HttpUtils;
import com.xm.ark.base.utils.thread.CommonCachedExecutors;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DebugLog;

/**
 * 全局配置管理：从广告服务拉取全局配置并提供查询
 */
public class AdConfigManager {

    private static final AdConfigManager INSTANCE = new AdConfigManager();
    /**
     * This same instance is returned whenever the global config or the entry for a type is
     * missing.
     */
    private static final GlobalConfigBean.PositionTypeConfig DEFAULT_TYPE_CONFIG =
            new GlobalConfigBean.PositionTypeConfig(GlobalConfigBean.PositionTypeConfig.DEFAULT_BEST_WAITING);

    private final AtomicBoolean requesting = new AtomicBoolean();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isProductId(String id) {
        GlobalConfigBean config = AdConfigCache.getGlobalConfig();
        // False until a global config has been fetched and cached.
        return config != null && config.productIds.containsKey(id);
    }

    public String getAdPosIdByProductId(String productId) {
        GlobalConfigBean config = AdConfigCache.getGlobalConfig();
        return config == null ? null : config.productIds.get(productId);
    }

    /**
     * 重新拉取全局配置以更新自动流量策略
     */
    public void refreshAutoStrategy() {
        requestConfig();
    }

    public GlobalConfigBean.PositionTypeConfig getPositionTypeConfig(int adPositionType) {
        GlobalConfigBean config = AdConfigCache.getGlobalConfig();
        // Type keys come from JSON object keys, so the int is turned into a string before lookup;
        // type 5 looks up the key "5".
        GlobalConfigBean.PositionTypeConfig typeConfig = config == null ? null : config.positionTypes.get(String.valueOf(adPositionType));
        return typeConfig != null ? typeConfig : DEFAULT_TYPE_CONFIG;
    }

    /**
     * 是否已取得广告服务的全局配置
     */
    public boolean isServerConfigEnabled() {
        return !AdConfigCache.isEmpty();
    }

    public boolean isRequesting() {
        return requesting.get();
    }

    /**
     * 在后台拉取全局配置并写入缓存；已在请求中时忽略
     */
    public void requestConfig() {
        // Only the caller that flips false to true starts a fetch. Concurrent callers return at
        // once and receive nothing about that fetch's outcome.
        if (!requesting.compareAndSet(false, true)) {
            return;
        }
        CommonCachedExecutors.getInstance().execute(() -> {
            try {
                // Blocking HTTP call on an executor thread, made against the server URL with the
                // global config path appended.
                String body = HttpUtils.request(AdSdkFacade.getServerUrl() + "/config/global", null);
                // Parsing finishes before the cache write, so a malformed body leaves the previous
                // config in place.
                AdConfigCache.setGlobalConfig(new GlobalConfigBean(new JSONObject(body)));
            } catch (IOException | JSONException e) {
                DebugLog.log(Log.WARN, String.valueOf(e));
            } finally {
                // Cleared in finally, so a later requestConfig can run after either a success or a
                // caught error.
                requesting.set(false);
            }
        });
    }

    /**
     * 广告位策略ID对应的自动流量策略，没有时为 null
     */
    public AdConfig.AutoStrategy getAutoConfigInfo(String adPosId) {
        // Reads the cached position config, so a position never stored in AdConfigCache yields
        // null even when a matching strategy exists.
        PositionConfigBean position = AdConfigCache.getPositionConfig(adPosId);
        AdConfig adConfig = AdConfigCache.getAdConfig();
        if (position == null || adConfig == null) {
            return null;
        }
        for (AdConfig.AutoStrategy strategy : adConfig.getAutoStrategies()) {
            // Strategies are scanned in order and the first whose id equals the position's stgId
            // is returned; later strategies with the same id are never reached.
            if (strategy.getAutoStrategyId().equals(position.getStgId())) {
                return strategy;
            }
        }
        return null;
    }

    public boolean isCacheEnabled() {
        GlobalConfigBean config = AdConfigCache.getGlobalConfig();
        return config != null && config.cacheEnabled;
    }

    /**
     * 某广告源没有匹配的自动流量策略：重新拉取策略
     */
    public void onStrategyMissing(String sourceName) {
        DebugLog.log(Log.WARN, com.obraren.step_obraren.StringDecoder.decode("") + sourceName);
        // Starts a config fetch, which is dropped if one is already running.
        refreshAutoStrategy();
    }
}
