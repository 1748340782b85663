/*
 * Singleton that turns each bid load result into one JSONObject of the given fields and sends it
 * through StatisticsManager as event 20. It keeps no state between calls.
 */
package com.xm.ark.adcore.core.managers;

import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞价结果记录：每次竞价加载结果上报统计
 */
public class BidRecordManager {

    private static final int EVENT_BID_RESULT = 20;
    private static final BidRecordManager INSTANCE = new BidRecordManager();

    public static BidRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * positionId is sent under the key placementId and trueEcpm under ecpm, so readers of the
     * event must use those names.
     */
    public void notifyLoaded(boolean success, String sessionId, String sourceSessionId, String adPosId, String positionId,
                             int positionType, double trueEcpm, String sourceId, boolean isCache, long time) {
        JSONObject data = new JSONObject();
        try {
            data.put("success", success);
            data.put("sessionId", sessionId);
            data.put("sourceSessionId", sourceSessionId);
            data.put("adPosId", adPosId);
            data.put("placementId", positionId);
            data.put("positionType", positionType);
            data.put("ecpm", trueEcpm);
            data.put("sourceId", sourceId);
            data.put("isCache", isCache);
            data.put("time", time);
        } catch (JSONException ignore) {
        }
        StatisticsManager.getInstance(AdSdkFacade.getApplication()).trackEvent(EVENT_BID_RESULT, data);
    }
}
