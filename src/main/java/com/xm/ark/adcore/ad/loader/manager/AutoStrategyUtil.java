/*
 * Picks a traffic strategy table from the cached AdConfig by strategy ID, platform and ecpm.
 * matchAutoStrategy finds the strategy by ID, then looks for a table that lists the platform and
 * whose bid range holds the ecpm; it turns to tables listing the default platform ID only when no
 * table lists the platform at all. The StrategyResult keeps the chosen table and stores the ecpm
 * as ecpmGap, which matchStrategyDetail adds to each detail's gap bounds. selectStrategyOrDefault
 * never returns null and falls back to a result with no table.
 */
package com.xm.ark.adcore.ad.loader.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.data.AdConfig;
import com.xm.ark.adcore.ad.loader.cache.AdConfigCache;

public class AutoStrategyUtil {

    private static final String defaultPlatformId = com.obraren.step_obraren.StringDecoder.decode("");

    /**
     * 按策略ID、ecpm和平台匹配自动流量策略表
     */
    public static StrategyResult matchAutoStrategy(@Nullable String autoStrategyId, double ecpm, String sspPlatformId){
        // An empty ID returns null without reading the config.
        if (TextUtils.isEmpty(autoStrategyId)){
            return null;
        }
        AdConfig.AutoStrategy autoStrategy = null;
        AdConfig adConfig = AdConfigCache.getAdConfig();
        if (adConfig != null && adConfig.getAutoStrategies() != null){
            for (AdConfig.AutoStrategy strategy : adConfig.getAutoStrategies()) {
                if (autoStrategyId.equals(strategy.getAutoStrategyId())){
                    autoStrategy = strategy;
                    break;
                }
            }
        }
        // A platform ID equal to the decoded constant is swapped for defaultPlatformId for the
        // table lookup only; buildResult still gets the caller's ID.
        String platformId = com.obraren.step_obraren.StringDecoder.decode("").equals(sspPlatformId)?defaultPlatformId:sspPlatformId;

        if (autoStrategy == null || autoStrategy.getAdAutoStrategyTables() == null){
            return null;
        }
        //匹配广告平台策略
        StrategyResult result = null;
        // Set as soon as any table lists the platform, even if its bid range misses, so a listed
        // platform with ranges [0,10) and ecpm 50 yields null and never reaches the default
        // tables.
        boolean matchedSsp = false;
        for (AdConfig.AutoStrategyTable strategyTable : autoStrategy.getAdAutoStrategyTables()) {
            if (strategyTable.getAdPlatforms() != null && strategyTable.getAdPlatforms().size()>0
                    && strategyTable.getAdPlatforms().contains(platformId)){
                matchedSsp = true;
                //匹配价格区域策略
                if (inRange(ecpm, strategyTable.getBidPriceLow(), strategyTable.getBidPriceHigh())) {
                    result = buildResult(autoStrategy.getAutoStrategyId(), sspPlatformId, strategyTable, ecpm);
                    break;
                }
            }
        }
        // Default tables are tried only when no table named the platform; the first one in list
        // order whose range holds the ecpm wins.
        if (!matchedSsp){
            //匹配默认策略
            for (AdConfig.AutoStrategyTable strategyTable : autoStrategy.getAdAutoStrategyTables()) {
                if (strategyTable.getAdPlatforms() != null && strategyTable.getAdPlatforms().size()>0
                        && strategyTable.getAdPlatforms().contains(defaultPlatformId)){
                    //匹配价格区域策略
                    if (inRange(ecpm, strategyTable.getBidPriceLow(), strategyTable.getBidPriceHigh())) {
                        result = buildResult(autoStrategy.getAutoStrategyId(), sspPlatformId, strategyTable, ecpm);
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static StrategyResult buildResult(String autoStrategyId,String sspPlatformId,AdConfig.AutoStrategyTable strategyTable,double ecpm){
        StrategyResult result = new StrategyResult();
        result.strategyId = autoStrategyId;
        // The same decoded-constant check maps the platform ID again for the stored result.
        result.platformId = com.obraren.step_obraren.StringDecoder.decode("").equals(sspPlatformId)?com.obraren.step_obraren.StringDecoder.decode(""):sspPlatformId;
        result.strategyTable = strategyTable;
        // The ecpm at selection time becomes the offset that matchStrategyDetail applies to every
        // detail range.
        result.ecpmGap = ecpm;
        return result;
    }

    /**
     * 匹配ecpm所在的策略价格区间明细
     */
    @Nullable
    public static AdConfig.AutoStrategyDetail matchStrategyDetail(double ecpm,StrategyResult result){
        if (result == null || result.strategyTable == null || result.strategyTable.getAutoStrategyDetails() == null){
            return null;
        }
        // Negative ecpm never matches a detail.
        if (ecpm < 0){
            return null;
        }
        // With ecpmGap 100 and a detail gap of -10 to 20 the range is [90,120), so ecpm 95
        // matches; the first matching detail in list order is returned.
        double ecpmGap = result.ecpmGap;
        for (AdConfig.AutoStrategyDetail detail : result.strategyTable.getAutoStrategyDetails()) {
            if (inRange(ecpm,(detail.getEcpmGapLow()+ecpmGap),(detail.getEcpmGapHigh()+ecpmGap))){
                return detail;
            }
        }
        return null;
    }

    /**
     * 是否存在配置的自动流量策略ID
     */
    public static boolean hasAutoStrategy(String autoStrategyId){
        if (TextUtils.isEmpty(autoStrategyId)){
            return false;
        }
        AdConfig adConfig = AdConfigCache.getAdConfig();
        if (adConfig != null && adConfig.getAutoStrategies() != null){
            for (AdConfig.AutoStrategy strategy : adConfig.getAutoStrategies()) {
                if (autoStrategyId.equals(strategy.getAutoStrategyId())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断ecpm是否在两个边界构成的左闭右开区间内
     * @param begin 开始
     * @param end 结束
     */
    private static boolean inRange(double ecpm,double begin,double end){
        // Bounds may come in either order, so inRange(5, 10, 0) tests [0,10); equal bounds give an
        // empty range that matches nothing.
        double min = Math.min(begin,end);
        double max = Math.max(begin,end);
        return ecpm >= min && ecpm < max;
    }

    /**
     * 自动流量策略匹配结果
     */
    public static final class StrategyResult{
        //策略ID
        public String strategyId;
        //策略平台ID
        public String platformId;
        public double ecpm;
        public double secondaryEcpm;
        public String sourceKey;

        public double ecpmGap;
        public AdConfig.AutoStrategyTable strategyTable;

        /**
         * Requires a non-null strategyTable; results from create or from the
         * selectStrategyOrDefault fallback have none.
         */
        public String buildCacheKey() {
            return com.obraren.step_obraren.StringDecoder.decode("") + ecpmGap + com.obraren.step_obraren.StringDecoder.decode("") + strategyTable.getBidPriceLow() + com.obraren.step_obraren.StringDecoder.decode("") + strategyTable.getBidPriceHigh() + com.obraren.step_obraren.StringDecoder.decode("") + strategyTable;
        }

        /**
         * Builds a result with no table, using sourceKey as the platform ID and the given ecpm as
         * the gap offset.
         */
        public static StrategyResult create(String strategyId,double ecpm,double secondaryEcpm,String  sourceKey){
            StrategyResult result = new StrategyResult();
            result.strategyId = strategyId;
            result.ecpm = ecpm;
            result.secondaryEcpm = secondaryEcpm;
            result.sourceKey = sourceKey;
            result.platformId = sourceKey;
            result.ecpmGap = ecpm;
            return result;
        }
    }

    @NonNull
    public static StrategyResult selectStrategyOrDefault(@Nullable String autoStrategyId, double ecpm, String sspPlatformId){
        StrategyResult result = matchAutoStrategy(autoStrategyId,ecpm,sspPlatformId);
        if (result == null){
            // The fallback keeps the caller's ID and ecpm but a null table, so matchStrategyDetail
            // returns null for it.
            result = buildResult(autoStrategyId,sspPlatformId,null,ecpm);
        }
        return result;
    }
}
