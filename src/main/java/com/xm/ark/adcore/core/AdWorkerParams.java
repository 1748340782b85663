/*
 * Carries an ad scene and a lazily created JSONObject of extra event data for one ad load.
 */
package com.xm.ark.adcore.core;

import org.json.JSONObject;

/**
 * 广告加载参数：场景与埋点附加数据
 */
public class AdWorkerParams {

    private String adScene;
    private JSONObject eventDataJsonObject;

    public String getAdScene() {
        return adScene;
    }

    public void setAdScene(String adScene) {
        this.adScene = adScene;
    }

    public JSONObject getEventDataJsonObject() {
        // Created on first read, so callers never get null; after resetEventDataJsonObject the
        // next read starts a fresh empty object.
        if (eventDataJsonObject == null) {
            eventDataJsonObject = new JSONObject();
        }
        return eventDataJsonObject;
    }

    public void resetEventDataJsonObject() {
        eventDataJsonObject = null;
    }
}
