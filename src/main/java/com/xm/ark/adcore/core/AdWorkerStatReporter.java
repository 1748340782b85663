/*
 * Builds and sends one worker's tracking events for its load and show steps. Setters and mark
 * methods store the session, scene, strategy config, request duration and a cache-hit flag. Each
 * track method calls send with its event code and, where it has them, an AdLoader and an
 * ErrorInfo. send copies the stored state plus these into a JSONObject for StatisticsManager. The
 * stored fields are read at send time, so they must be set before the track call they should
 * appear in.
 */
package com.xm.ark.adcore.core;

import android.os.SystemClock;

import com.obraren.step_obraren.StringDecoder;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdStratifyGroup;
import com.xm.ark.adcore.ad.statistics.bean.SessionInfo;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AdWorker 的加载与展示埋点
 */
public class AdWorkerStatReporter {

    /**
     * Event type codes for this reporter; BidRecordManager sends 20 and StatisticsHelper sends 1
     * to 5.
     */
    private static final int EVENT_SHOW_FAILED = 10;
    private static final int EVENT_SHOW = 11;
    private static final int EVENT_SHOWED = 12;
    private static final int EVENT_M_PREPARE = 13;
    private static final int EVENT_M_GET = 14;
    private static final int EVENT_CHAIN_LOADED = 15;

    private final String adPosId;
    /**
     * Start times keyed by name, taken from SystemClock.uptimeMillis, which does not move when the
     * wall clock is changed.
     */
    private final Map<String, Long> statTimes = new ConcurrentHashMap<>();
    private PositionConfigBean positionConfig;
    private String mSessionId;
    private String adScene;
    private long requestTake;
    private boolean cacheHit;

    public AdWorkerStatReporter(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setPositionConfig(PositionConfigBean config, String sessionId) {
        positionConfig = config;
        mSessionId = sessionId;
    }

    public void markLoadStart() {
        // Also clears cacheHit, so a hit from the previous load is not reported for this one.
        statTimes.put(StringDecoder.decode(""), SystemClock.uptimeMillis());
        cacheHit = false;
    }

    public void markCacheHit() {
        cacheHit = true;
    }

    public void setAdScene(String adScene) {
        this.adScene = adScene;
    }

    public void setRequestTake(long requestTake) {
        this.requestTake = requestTake;
    }

    public long getStatTime(String key) {
        Long time = statTimes.get(key);
        // Returns 0 for a key that was never marked.
        return time != null ? time : 0L;
    }

    public String getMSessionId() {
        return mSessionId;
    }

    public SessionInfo getSessionInfo() {
        return new SessionInfo(mSessionId);
    }

    public void trackShow(AdWorker worker, String adPosId, String sessionId) {
        send(EVENT_SHOW, null, null);
    }

    public void trackShowed(AdWorker worker, AdLoader loader) {
        send(EVENT_SHOWED, loader, null);
    }

    public void trackShowFailed(AdWorker worker, AdLoader loader, ErrorInfo errorInfo) {
        send(EVENT_SHOW_FAILED, loader, errorInfo);
    }

    /**
     * The scene is stored before sending, so later events from this reporter carry it too.
     */
    public void trackMPrepare(String scene) {
        adScene = scene;
        send(EVENT_M_PREPARE, null, null);
    }

    public void trackMGet(AdLoader loader, AdWorkerParams params) {
        send(EVENT_M_GET, loader, null);
    }

    public void trackChainLoaded(AdStratifyGroup chain) {
        // With a null chain the event carries no placement or ecpm.
        send(EVENT_CHAIN_LOADED, chain != null ? chain.getCurrentLoader() : null, null);
    }

    private void send(int type, AdLoader loader, ErrorInfo errorInfo) {
        JSONObject data = new JSONObject();
        try {
            data.put("adPosId", adPosId);
            data.put("sessionId", mSessionId);
            data.put("adScene", adScene);
            data.put("cacheHit", cacheHit);
            data.put("requestTake", requestTake);
            // stgId, placementId, ecpm and the error fields appear only when their source object
            // is present. The other fields are always written, but JSONObject.put removes a key
            // whose value is null, so a null session or scene leaves no key.
            if (positionConfig != null) {
                data.put("stgId", positionConfig.getStgId());
            }
            if (loader != null) {
                data.put("placementId", loader.getPositionId());
                data.put("ecpm", loader.getEcpm());
            }
            if (errorInfo != null) {
                data.put("errorCode", errorInfo.getCode());
                data.put("errorMsg", errorInfo.getMessage());
            }
        } catch (JSONException ignore) {
        }
        StatisticsManager.getInstance(AdSdkFacade.getApplication()).trackEvent(type, data);
    }
}
