/*
 * Wraps each event in an envelope holding the event type, the current wall-clock time, the IMEI
 * from AdSdkFacade and the given params. The envelope is logged when TrackingToggle is on, then
 * posted on a pool thread to the server URL with "/statistics" appended. The caller is not
 * blocked, failures only reach the debug log, and nothing is queued or retried.
 */
package com.xm.ark.statistics;

import android.content.Context;
import android.util.Log;

import com.obraren.step_obraren.StringDecoder;
import com.obraren.tool.utils.TrackingToggle;
import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.base.utils.net.HttpUtils;
import com.xm.ark.base.utils.thread.CommonCachedExecutors;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import unnamed.DebugLog;

/**
 * 统计事件上报：在后台把事件（JSON）发送到广告服务
 */
public class StatisticsManager {

    private static final String TAG = StringDecoder.decode("");
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    /**
     * The context is not used; every call returns the same instance.
     */
    public static StatisticsManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * 广告位配置事件
     */
    public void trackConfigEvent(int eventType, String adPosId, String extra1, String extra2, String msg) {
        JSONObject params = new JSONObject();
        try {
            params.put("adPosId", adPosId).put("extra1", extra1).put("extra2", extra2).put("msg", msg);
        } catch (JSONException e) {
            DebugLog.log(Log.WARN, String.valueOf(e));
        }
        trackEvent(eventType, params);
    }

    /**
     * 上报一个事件；统计开关打开时输出事件内容
     */
    public void trackEvent(int eventType, JSONObject params) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventType).put("time", System.currentTimeMillis())
                    .put("imei", AdSdkFacade.getImei()).put("params", params);
        } catch (JSONException e) {
            DebugLog.log(Log.WARN, String.valueOf(e));
        }
        // Serialized on the calling thread, so changes the caller makes to params afterwards do
        // not alter what is sent.
        String body = event.toString();
        if (TrackingToggle.isEnabled()) {
            Log.i(TAG, body);
        }
        CommonCachedExecutors.getInstance().execute(() -> {
            try {
                // The server URL is read when the task runs, not when the event was created; a
                // failed request is logged and dropped.
                HttpUtils.request(AdSdkFacade.getServerUrl() + "/statistics", body);
            } catch (IOException e) {
                DebugLog.log(Log.WARN, String.valueOf(e));
            }
        });
    }
}
