/*
 * A base type that reads a level (abscissa) and a low and high bid price from JSON, each
 * defaulting to 0. Its constructor is protected, so instances come from subclasses such as
 * AdConfig.AutoStrategyTable.
 */
package com.xm.ark.adcore.ad.data.strategy;

import org.json.JSONObject;

/**
 * 策略表：层级与出价区间
 */
public class StrategyTable {

    private final int abscissa;
    private final double bidPriceLow;
    private final double bidPriceHigh;

    protected StrategyTable(JSONObject json) {
        abscissa = json.optInt("abscissa");
        bidPriceLow = json.optDouble("bidPriceLow", 0);
        bidPriceHigh = json.optDouble("bidPriceHigh", 0);
    }

    public int getAbscissa() {
        return abscissa;
    }

    public double getBidPriceLow() {
        return bidPriceLow;
    }

    public double getBidPriceHigh() {
        return bidPriceHigh;
    }
}
