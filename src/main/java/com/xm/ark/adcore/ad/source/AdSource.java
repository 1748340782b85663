/*
 * Abstract adapter for one ad network. Subclasses report their network type and implement load and
 * show for a placement id. Outcomes go to the Callback, where onLoaded carries the ecpm of the
 * loaded ad.
 */
package com.xm.ark.adcore.ad.source;

import android.app.Activity;

/**
 * 广告联盟接入：按广告位加载与展示广告，结果在主线程回调
 */
public abstract class AdSource {

    /**
     * 广告联盟的加载与展示结果
     */
    public interface Callback {

        void onLoaded(double ecpm);

        void onFailed(String msg);

        void onShown();

        void onClosed();
    }

    /**
     * 广告联盟类型，对应广告位配置中的来源
     */
    public abstract String getSourceType();

    public abstract void load(String placementId, Callback callback);

    public abstract void show(Activity activity, String placementId, Callback callback);
}
