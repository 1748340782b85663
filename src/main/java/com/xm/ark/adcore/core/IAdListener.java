/*
 * Callbacks for an ad's load result, its showing and its closing; onAdFailed carries a message.
 */
package com.xm.ark.adcore.core;

/**
 * 广告加载与展示回调
 */
public interface IAdListener {

    void onAdLoaded();

    void onAdFailed(String msg);

    void onAdShowed();

    void onAdClosed();
}
