/*
 * Mutable holder of the statistics for one load session: time marks, the session's
 * StatisticsAdBean, fill and request counters, and report flags. Accessors store and return values
 * with no checks. isLoadFinished reads the same field as isReported, so setReported(true) also
 * marks the load finished.
 */
package com.xm.ark.adcore.ad.statistics.bean;

import com.xm.ark.adcore.ad.data.AdConfig;

/**
 * 一次加载（按会话）的统计状态
 */
public class LoadStatData {

    /**
     * Both time marks are raw longs; nothing here fixes their clock or unit, so callers must use
     * the same source for both.
     */
    private long configStartTime;
    private long startTime;
    /**
     * Null until setStatisticsAdBean is called.
     */
    private StatisticsAdBean statisticsAdBean;
    private boolean reported;
    /**
     * Counters start at 0 and change only through their setters; nothing here increments them.
     */
    private int fillCount;
    private int autoConfigWtfCount;
    private int unitRequestNum;
    private String unitRequestType;
    /**
     * Plain flag with no effect inside this class; only its setter and getter touch it.
     */
    private boolean pendingChainReport;
    private AdConfig.AutoStrategy autoConfigInfo;

    public long getConfigStartTime() {
        return configStartTime;
    }

    public void setConfigStartTime(long configStartTime) {
        this.configStartTime = configStartTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public StatisticsAdBean getStatisticsAdBean() {
        return statisticsAdBean;
    }

    public void setStatisticsAdBean(StatisticsAdBean statisticsAdBean) {
        this.statisticsAdBean = statisticsAdBean;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * 加载结果已上报即加载结束
     */
    public boolean isLoadFinished() {
        return reported;
    }

    public int getFillCount() {
        return fillCount;
    }

    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
    }

    public int getAutoConfigWtfCount() {
        return autoConfigWtfCount;
    }

    public void setAutoConfigWtfCount(int autoConfigWtfCount) {
        this.autoConfigWtfCount = autoConfigWtfCount;
    }

    public int getUnitRequestNum() {
        return unitRequestNum;
    }

    public void setUnitRequestNum(int unitRequestNum) {
        this.unitRequestNum = unitRequestNum;
    }

    public String getUnitRequestType() {
        return unitRequestType;
    }

    public void setUnitRequestType(String unitRequestType) {
        this.unitRequestType = unitRequestType;
    }

    public boolean isPendingChainReport() {
        return pendingChainReport;
    }

    public void setPendingChainReport(boolean pendingChainReport) {
        this.pendingChainReport = pendingChainReport;
    }

    /**
     * 加载开始时广告位的自动流量策略（可为空）
     */
    public void setAutoConfigInfo(AdConfig.AutoStrategy autoConfigInfo) {
        // Null is accepted and stored as given.
        this.autoConfigInfo = autoConfigInfo;
    }
}
