/*
 * A mutable holder for the settings a waterfall group needs, filled field by field by
 * AdChainCreator.createParams. No setter checks its value, so an unset field reads as null or 0.
 * The last four getters return fixed values instead of stored ones.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;

import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;

/**
 * 创建广告分层的参数
 */
public class AdLoaderParams {

    /**
     * 分层统计数据
     */
    public static class StatsHolder {
    }

    /**
     * createParams sets adWorker together with adPosId, listener and workerParams copied from the
     * same worker, so these fields describe one worker.
     */
    private AdWorker adWorker;
    private String adPosId;
    private IAdListener2 listener;
    private Context context;
    private AdWorkerParams workerParams;
    private String stgId;
    private int adPositionType;
    private String sessionId;
    private int priorityType;

    public void setAdWorker(AdWorker adWorker) {
        this.adWorker = adWorker;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setListener(IAdListener2 listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setWorkerParams(AdWorkerParams workerParams) {
        this.workerParams = workerParams;
    }

    public void setStgId(String stgId) {
        this.stgId = stgId;
    }

    public void setAdPositionType(int adPositionType) {
        this.adPositionType = adPositionType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * AdChainCreator passes the layer index here, so 0 is the first layer.
     */
    public void setPriorityType(int priorityType) {
        this.priorityType = priorityType;
    }

    public AdWorker getWorker() {
        return adWorker;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStgId() {
        return stgId;
    }

    /**
     * 分层类型即优先级类型
     */
    public int getGroupType() {
        return priorityType;
    }

    /**
     * 分层来源即广告位ID
     */
    public String getSourceName() {
        return adPosId;
    }

    /**
     * Example: a type of 3 gives "3", and an unset type gives "0".
     */
    public String getAdTypeName() {
        return String.valueOf(adPositionType);
    }

    public IAdListener2 getAdListener() {
        return listener;
    }

    public AdWorkerParams getWorkerParams() {
        return workerParams;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 未设置的分层选项取默认值
     */
    public int getSlotIndex() {
        return 0;
    }

    public StatsHolder getStatsHolder() {
        // Always null, so callers get no stats object and must handle that.
        return null;
    }

    public boolean isAutoRefresh() {
        return false;
    }

    public boolean isStrictOrder() {
        return false;
    }
}
