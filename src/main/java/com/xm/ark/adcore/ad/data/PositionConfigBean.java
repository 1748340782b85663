/*
 * Wraps one config JSON object from the ad server. The constructor extracts errorMsg and parses
 * layers into a list of placement lists. Every other getter reads the stored JSON on each call.
 * isSuccess depends only on errorMsg being absent, and isEmpty is true unless some layer holds a
 * placement. PositionConfigController caches successful replies, and AdChainCreator builds load
 * chains from getAdConfig.
 */
package com.xm.ark.adcore.ad.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位配置：广告服务下发的广告位信息与分层
 */
public class PositionConfigBean {

    /**
     * Public and mutable; the controller passes it on as the failure message.
     */
    public String errorMsg;

    private final JSONObject json;
    private final boolean configFromCache;
    private final List<List<AdPlacementInfo>> adConfig;

    /**
     * @param configFromCache 是否取自本地缓存（而非本次请求）
     */
    public PositionConfigBean(JSONObject json, boolean configFromCache) {
        this.json = json;
        this.configFromCache = configFromCache;
        // A null fallback means a missing key leaves errorMsg null, which isSuccess treats as
        // success.
        errorMsg = json.optString("errorMsg", null);
        JSONArray layers = json.optJSONArray("layers");
        // Missing layers give a null config rather than an empty list, so callers must check for
        // null, as AdChainCreator does.
        if (layers == null) {
            adConfig = null;
            return;
        }
        adConfig = new ArrayList<>();
        for (int i = 0; i < layers.length(); i++) {
            // A non-array entry becomes an empty layer instead of being skipped, so list positions
            // still match the server's order. AdChainCreator treats position 0 as the bidding
            // layer.
            JSONArray layer = layers.optJSONArray(i);
            List<AdPlacementInfo> placements = new ArrayList<>();
            for (int j = 0; layer != null && j < layer.length(); j++) {
                // Each element must be a JSON object, because optJSONObject returns null otherwise
                // and AdPlacementInfo reads from its argument directly.
                placements.add(new AdPlacementInfo(layer.optJSONObject(j)));
            }
            adConfig.add(placements);
        }
    }

    public String getAdPosName() {
        return json.optString("adPosName");
    }

    public String getVAdPosId() {
        return json.optString("vAdPosId");
    }

    public int getAdPositionType() {
        return json.optInt("adPositionType");
    }

    public String getAdPositionTypeName() {
        return json.optString("adPositionTypeName");
    }

    public boolean isAutoStrategy() {
        return json.optBoolean("autoStrategy");
    }

    public boolean isBidStrategy() {
        return json.optBoolean("bidStrategy");
    }

    public int getBidStrategyType() {
        return json.optInt("bidStrategyType");
    }

    public String getStgId() {
        return json.optString("stgId");
    }

    public String getUseLocalStgReason() {
        return json.optString("useLocalStgReason");
    }

    public String getCpAdPosId() {
        return json.optString("cpAdPosId");
    }

    public String getModuleId() {
        return json.optString("moduleId");
    }

    public String getModuleName() {
        return json.optString("moduleName");
    }

    public boolean isEnableCache() {
        return json.optBoolean("enableCache");
    }

    public boolean isConfigFromCache() {
        return configFromCache;
    }

    /**
     * 各层广告位，按层次顺序；服务端未下发时为 null
     */
    public List<List<AdPlacementInfo>> getAdConfig() {
        return adConfig;
    }

    /**
     * 没有任何广告位
     */
    public boolean isEmpty() {
        // Example: layers [[],[p]] give false, while [[],[]] or no layers at all give true.
        if (adConfig != null) {
            for (List<AdPlacementInfo> layer : adConfig) {
                if (!layer.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isSuccess() {
        return errorMsg == null;
    }
}
