/*
 * Holds an ad product id fixed at construction and a SceneAdPath that may be set afterwards.
 */
package com.xm.ark.base.common.ad;

/**
 * 广告请求：产品广告位ID与入口路径
 */
public class SceneAdRequest {

    private final String adProductId;
    private SceneAdPath adPath;

    public SceneAdRequest(String adProductId) {
        this.adProductId = adProductId;
    }

    public String getAdProductId() {
        return adProductId;
    }

    public void setAdPath(SceneAdPath adPath) {
        this.adPath = adPath;
    }
}
