/*
 * Parses the server's global config JSON in one constructor pass. The result is the closed
 * position ids, an AdConfig of auto strategies, a product id to position id map, per position type
 * settings and a cache flag. Missing keys leave the collections empty and the flag false. The
 * package-private maps and flag are read by AdConfigManager.
 */
package com.xm.ark.adcore.ad.loader.config;

import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.AdConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 全局配置：关闭的广告位、自动流量策略、产品ID映射、广告位类型配置、缓存开关
 */
public class GlobalConfigBean {

    public List<String> closePositionList = new ArrayList<>();
    public final AdConfig adConfig;
    final Map<String, String> productIds = new HashMap<>();
    final Map<String, PositionTypeConfig> positionTypes = new HashMap<>();
    final boolean cacheEnabled;

    public GlobalConfigBean(JSONObject json) {
        JSONArray closed = json.optJSONArray("closePositionList");
        // optJSONArray returns null when the key is absent or is not an array, so the loop
        // condition tests closed before calling length.
        for (int i = 0; closed != null && i < closed.length(); i++) {
            closePositionList.add(closed.optString(i));
        }
        // Receives null when autoStrategies is absent or not an array.
        adConfig = new AdConfig(json.optJSONArray("autoStrategies"));
        JSONObject products = json.optJSONObject("productIds");
        if (products != null) {
            for (Iterator<String> it = products.keys(); it.hasNext(); ) {
                String productId = it.next();
                // Each key of productIds is a product id, and its value is stored as the position
                // id it maps to.
                productIds.put(productId, products.optString(productId));
            }
        }
        JSONObject types = json.optJSONObject("positionTypes");
        if (types != null) {
            for (Iterator<String> it = types.keys(); it.hasNext(); ) {
                String type = it.next();
                // Each type entry is expected to be a JSON object; any other value makes
                // optJSONObject return null and the constructor throw. An object without
                // bestWaiting gets 3000, so {"5": {}} stores type "5" with 3000.
                int bestWaiting = types.optJSONObject(type).optInt("bestWaiting", PositionTypeConfig.DEFAULT_BEST_WAITING);
                positionTypes.put(type, new PositionTypeConfig(bestWaiting));
            }
        }
        // False when the key is absent.
        cacheEnabled = json.optBoolean("cacheEnabled");
    }

    public static String listToString(List list) {
        // Joins with commas, so a list of a and b becomes a,b; a null list returns an empty
        // string.
        return list == null ? "" : TextUtils.join(",", list);
    }

    /**
     * 广告位类型配置
     */
    public static class PositionTypeConfig {

        /** 未配置时的最佳等待时长（毫秒） */
        static final int DEFAULT_BEST_WAITING = 3000;

        public int bestWaiting;

        PositionTypeConfig(int bestWaiting) {
            this.bestWaiting = bestWaiting;
        }
    }
}
