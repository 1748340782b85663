/*
 * Parses a JSON array of automatic traffic strategies into nested objects. Each AutoStrategy has
 * an id and a list of strategy tables. Each table adds platform names and detail entries to the
 * level and bid range it inherits from StrategyTable, and each detail holds a low and a high eCPM
 * gap. Lookups use opt* methods, so missing keys give empty strings, zeros or empty lists instead
 * of exceptions.
 */
package com.xm.ark.adcore.ad.data;

import com.xm.ark.adcore.ad.data.strategy.StrategyTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局配置中的自动流量策略
 */
public class AdConfig {

    private final List<AutoStrategy> autoStrategies = new ArrayList<>();

    public AdConfig(JSONArray strategies) {
        // A null array yields no strategies, because the null check sits in the loop condition.
        for (int i = 0; strategies != null && i < strategies.length(); i++) {
            // Every element must be a JSON object, because optJSONObject returns null for anything
            // else and the constructor reads from its argument directly.
            autoStrategies.add(new AutoStrategy(strategies.optJSONObject(i)));
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this config.
     */
    public List<AutoStrategy> getAutoStrategies() {
        return autoStrategies;
    }

    public static class AutoStrategy {

        private final String autoStrategyId;
        private final List<AutoStrategyTable> adAutoStrategyTables = new ArrayList<>();

        AutoStrategy(JSONObject json) {
            autoStrategyId = json.optString("autoStrategyId");
            // A missing or non-array adAutoStrategyTables leaves the table list empty.
            JSONArray tables = json.optJSONArray("adAutoStrategyTables");
            for (int i = 0; tables != null && i < tables.length(); i++) {
                adAutoStrategyTables.add(new AutoStrategyTable(tables.optJSONObject(i)));
            }
        }

        public String getAutoStrategyId() {
            return autoStrategyId;
        }

        public List<AutoStrategyTable> getAdAutoStrategyTables() {
            return adAutoStrategyTables;
        }
    }

    public static class AutoStrategyTable extends StrategyTable {

        private final List<String> adPlatforms = new ArrayList<>();
        private final List<AutoStrategyDetail> autoStrategyDetails = new ArrayList<>();

        AutoStrategyTable(JSONObject json) {
            super(json);
            JSONArray platforms = json.optJSONArray("adPlatforms");
            for (int i = 0; platforms != null && i < platforms.length(); i++) {
                // optString gives the string form of a non-string element.
                adPlatforms.add(platforms.optString(i));
            }
            JSONArray details = json.optJSONArray("autoStrategyDetails");
            for (int i = 0; details != null && i < details.length(); i++) {
                autoStrategyDetails.add(new AutoStrategyDetail(details.optJSONObject(i)));
            }
        }

        public List<String> getAdPlatforms() {
            return adPlatforms;
        }

        public List<AutoStrategyDetail> getAutoStrategyDetails() {
            return autoStrategyDetails;
        }
    }

    public static class AutoStrategyDetail {

        private final double ecpmGapLow;
        private final double ecpmGapHigh;

        AutoStrategyDetail(JSONObject json) {
            // An absent or non-numeric gap reads as 0, so a detail with neither key reports 0 for
            // both bounds.
            ecpmGapLow = json.optDouble("ecpmGapLow", 0);
            ecpmGapHigh = json.optDouble("ecpmGapHigh", 0);
        }

        public double getEcpmGapLow() {
            return ecpmGapLow;
        }

        public double getEcpmGapHigh() {
            return ecpmGapHigh;
        }
    }
}
