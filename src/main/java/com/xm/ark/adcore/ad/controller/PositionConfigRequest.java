/*
 * Carries the parameters of one ad-position config request. The fields are filled through Builder,
 * and toUrl turns them into the request URL the controller fetches. The listener travels with the
 * request but never goes into the URL.
 */
package com.xm.ark.adcore.ad.controller;

import android.net.Uri;

import com.xm.ark.adcore.ad.listener.PositionConfigListener;

/**
 * 广告位配置请求参数
 */
public class PositionConfigRequest {

    /**
     * Package-private, so the controller and toUrl read the fields directly.
     */
    String productId;
    String adPosId;
    String sessionId;
    /**
     * Boxed so that a price that was never set stays null and is left out of the URL, unlike a
     * price of zero.
     */
    Double cachePrice;
    int loadMode;
    int bidStrategyType;
    PositionConfigListener listener;

    /**
     * 非竞价策略（类型 0）命中缓存后无需再请求配置
     */
    public static boolean isSkipRequest(int bidStrategyType) {
        return bidStrategyType == 0;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Appends the encoded path config/position to serverUrl and always adds adPosId, loadMode and
     * bidStrategyType. productId, sessionId and cachePrice are added only when they are non-null.
     * Example: adPosId 7, loadMode 1 and type 0 with nothing else set gives
     * config/position?adPosId=7&loadMode=1&bidStrategyType=0 after the server path.
     */
    String toUrl(String serverUrl) {
        Uri.Builder uri = Uri.parse(serverUrl).buildUpon().appendEncodedPath("config/position")
                .appendQueryParameter("adPosId", adPosId)
                .appendQueryParameter("loadMode", String.valueOf(loadMode))
                .appendQueryParameter("bidStrategyType", String.valueOf(bidStrategyType));
        if (productId != null) {
            uri.appendQueryParameter("productId", productId);
        }
        if (sessionId != null) {
            uri.appendQueryParameter("sessionId", sessionId);
        }
        if (cachePrice != null) {
            uri.appendQueryParameter("cachePrice", String.valueOf(cachePrice));
        }
        return uri.build().toString();
    }

    public static class Builder {

        /**
         * Each Builder fills one instance, and build returns that same object, so setter calls
         * made after build still change the request that was returned.
         */
        private final PositionConfigRequest request = new PositionConfigRequest();

        public Builder productId(String productId) {
            request.productId = productId;
            return this;
        }

        public Builder adPosId(String adPosId) {
            request.adPosId = adPosId;
            return this;
        }

        public Builder sessionId(String sessionId) {
            request.sessionId = sessionId;
            return this;
        }

        public Builder cachePrice(Double cachePrice) {
            request.cachePrice = cachePrice;
            return this;
        }

        public Builder loadMode(int loadMode) {
            request.loadMode = loadMode;
            return this;
        }

        public Builder bidStrategyType(int bidStrategyType) {
            request.bidStrategyType = bidStrategyType;
            return this;
        }

        public Builder listener(PositionConfigListener listener) {
            request.listener = listener;
            return this;
        }

        public PositionConfigRequest build() {
            return request;
        }
    }
}
