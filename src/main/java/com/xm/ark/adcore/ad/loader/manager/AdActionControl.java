/*
 * Tracks ad-related user actions: it notes whether the same click coordinates are reported twice
 * in a row, which ad keys have seen a matching Activity created, and whether a resource ID repeats
 * under a key. Through the lifecycle callbacks, onActivityCreated checks each new Activity's local
 * class name against the keyword lists registered by startMonitor, and stopMonitor later reports
 * and clears a key only if such a match happened. onActivityDestroyed resets the repeated-click
 * flag. All callers share the one lazily created instance from getInstance.
 */
package com.xm.ark.adcore.ad.loader.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告点击坐标与目标Activity的监控管理类
 */
public class AdActionControl implements Application.ActivityLifecycleCallbacks{

    /**
     * Volatile so that, with the double-checked locking in getInstance, other threads never see a
     * half-built instance.
     */
    private volatile static AdActionControl instance;

    private final String cacheKey = com.obraren.step_obraren.StringDecoder.decode("");
    private float clickX;//监控点击的坐标X
    private float clickY;//监控点击的坐标Y
    /**
     * Once set by updateClickXY it stays true until any Activity is destroyed.
     */
    private boolean clickSame;//监控点击坐标是否连续

    HashSet<String> activityNames = new HashSet<>();
    //已打开匹配Activity的监控key
    private HashSet<String> monitoredActivities = new HashSet<>();

    //保存需要监控的Activity
    private ConcurrentHashMap<String, ArrayList<String>> monitorKeywords = new ConcurrentHashMap<>();

    /**
     * 按key保存资源ID，用于判断资源ID是否重复
     */
    private ConcurrentHashMap<String, HashSet<String>> resourceIdsByKey = new ConcurrentHashMap<>();

    private AdActionControl() {

    }

    /**
     * 获取manager
     *
     * @return manager
     */
    public static AdActionControl getInstance() {
        if (instance == null) {
            synchronized (AdActionControl.class) {
                if (instance == null) {
                    instance = new AdActionControl();
                }
            }
        }
        return instance;
    }

    /**
     * A key is marked when any of its keywords is a substring of the class name, so keyword "Ad"
     * matches "ui.AdActivity"; one Activity can mark several keys, and repeated matches collapse
     * in the set.
     */
    private void matchMonitoredActivities(Activity activity) {
        for (Map.Entry<String, ArrayList<String>> entry : monitorKeywords.entrySet()) {
            ArrayList<String> matchers = entry.getValue();
            if (matchers != null) {
                for (String matcher : matchers) {
                    if (activity.getLocalClassName().contains(matcher)) {
                        monitoredActivities.add(entry.getKey());
                    }
                }

            }
        }

    }



    /**
     * 清除Activity类的监听数据
     *
     * @param activity 清除的Activity
     */
    private void clearActivityState(Activity activity) {
        String localClassName = activity.getLocalClassName();
        // Reset happens for every destroyed Activity, whether or not it matched a monitored key.
        clickSame = false;
        activityNames.remove(localClassName);
    }

    /**
     * 判断是否点击位置是否一直不变
     *
     * @return true 点击位置不变
     */
    public boolean isClickSame() {
        return clickSame;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        try{
            matchMonitoredActivities(activity);
        }catch (Exception ignore){}
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // ignore
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // do nothing
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        try{
            clearActivityState(activity);
        }catch (Exception ignore){}
    }

    /**
     * Returns true only when resourceId was already saved under the same key; the first save
     * returns false, so saving "r1" twice under "k" gives false, then true. An empty ID returns
     * false and stores nothing, and a null key makes ConcurrentHashMap throw, which also ends in
     * false.
     */
    public boolean saveResourceId(String key,String resourceId){
        if (TextUtils.isEmpty(resourceId)){
            return false;
        }
        try {
            HashSet<String> set = resourceIdsByKey.get(key);
            if (set == null){
                set = new HashSet<>();
                set.add(resourceId);
                resourceIdsByKey.put(key,set);
                return false;
            }
            return !set.add(resourceId);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 开始监控目标activity
     */
    public void startMonitor(String adKey,ArrayList<String> keywords){
        try {
            // Clears any earlier match so that, after re-registering, the key must match a newly
            // created Activity again.
            monitoredActivities.remove(adKey);
            monitorKeywords.put(adKey,keywords);
        } catch (Exception ignore) {
        }
    }

    /**
     * 停止监控
     */
    public boolean stopMonitor(String adKey){
        // True only if a matching Activity was created since startMonitor; otherwise the keywords
        // stay registered and monitoring goes on.
        try {
            if (monitoredActivities.contains(adKey)) {
                monitoredActivities.remove(adKey);
                monitorKeywords.remove(adKey);
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }


    /**
     * 判断点击是否一样
     *
     * @param clickX X
     * @param clickY Y
     */
    public void updateClickXY(float clickX, float clickY) {
        // Zero on either axis never counts, so (10,20) then (10,20) sets the flag while (0,5)
        // twice leaves it unchanged; a differing click does not clear it.
        if (this.clickX == clickX && this.clickY == clickY && clickX != 0f && clickY != 0f) {
            clickSame = true;
        }
        this.clickX = clickX;
        this.clickY = clickY;
    }
}
