/*
 * Keeps per-key lists of loaders as CopyOnWriteArrayLists in a ConcurrentHashMap; a key's list is
 * created on first use. cacheLoader tags each loader with the pool's cache type and appends it.
 * best scans the list with EcpmComparator, picks among loaders not yet passed to show, and removes
 * nothing. onAdShown is the step that takes a loader out.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.obraren.step_obraren.StringDecoder;
import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.EcpmComparator;

/**
 * 按 key 保存已加载未展示的广告，取 ecpm 最高的一个，展示后移出
 */
public class LoaderPool implements ICacheOperate {

    private final int cacheType;
    private final Map<String, List<AdLoader>> loaders = new ConcurrentHashMap<>();
    private final Map<String, ICacheOperate> operates = new ConcurrentHashMap<>();

    LoaderPool(int cacheType) {
        this.cacheType = cacheType;
    }

    @Override
    public void cacheLoader(String key, AdLoader loader) {
        // Tagging happens on every insert, so a loader added to several pools carries the type of
        // the last one. Adding the same loader twice keeps two entries.
        loader.setCacheType(cacheType);
        list(key).add(loader);
    }

    @Override
    public AdLoader getLoader(String key, String subKey, int type) {
        return best(key);
    }

    AdLoader best(String key) {
        AdLoader best = null;
        EcpmComparator comparator = new EcpmComparator();
        // Iterating a CopyOnWriteArrayList walks a snapshot, so adds and removes on other threads
        // never throw ConcurrentModificationException here.
        for (AdLoader loader : list(key)) {
            // Loaders already passed to show are skipped even while listed. Among the rest, a
            // loader replaces best only when the comparator orders it strictly first, so equals
            // keep the earlier entry. An empty or fully shown list yields null.
            if (!loader.isHasTransferShow() && comparator.compare(loader, best) < 0) {
                best = loader;
            }
        }
        return best;
    }

    public void setCacheOperate(String key, ICacheOperate operate) {
        operates.put(key, operate);
    }

    public String getCachePoolStr(String key) {
        StringBuilder builder = new StringBuilder();
        for (AdLoader loader : list(key)) {
            // One entry per listed loader in insertion order, including loaders already passed to
            // show.
            builder.append(loader.getPositionId()).append(StringDecoder.decode("")).append(loader.getEcpm());
        }
        return builder.toString();
    }

    public void onAdShown(String key, AdLoader loader) {
        // List.remove drops only the first matching entry, so a loader added twice stays listed
        // once.
        list(key).remove(loader);
    }

    private List<AdLoader> list(String key) {
        // computeIfAbsent creates the list atomically, so threads touching a new key share one
        // list. A read for an unseen key also leaves an empty list behind.
        return loaders.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
    }
}
