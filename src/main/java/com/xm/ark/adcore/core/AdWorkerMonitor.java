/*
 * Records which AdWorker holds each virtual ad position id. A worker may claim a position only
 * when no other live worker holds it, and release frees every position a worker holds.
 */
package com.xm.ark.adcore.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 虚拟广告位占用监控：同一虚拟广告位同时只允许一个未销毁的 AdWorker 加载
 */
public class AdWorkerMonitor {

    private static final AdWorkerMonitor INSTANCE = new AdWorkerMonitor();

    private final Map<String, AdWorker> occupants = new ConcurrentHashMap<>();

    public static AdWorkerMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * 虚拟广告位被其他 AdWorker 占用时返回 true，否则由该 AdWorker 占用
     */
    public synchronized boolean isOccupied(String vAdPosId, AdWorker worker) {
        AdWorker occupant = occupants.get(vAdPosId);
        // A holder that is this same worker, or is destroyed, does not block: worker B asking for
        // a position held by destroyed worker A takes it over.
        if (occupant != null && occupant != worker && !occupant.isDestroyed()) {
            return true;
        }
        occupants.put(vAdPosId, worker);
        return false;
    }

    public void remove(AdWorker worker) {
        release(worker);
    }

    /**
     * 释放 AdWorker 占用的广告位，有占用时返回 true
     */
    public synchronized boolean release(AdWorker worker) {
        // Removes every entry whose value is this worker, so a worker holding several positions
        // frees them all in one call.
        return occupants.values().removeIf(occupant -> occupant == worker);
    }
}
