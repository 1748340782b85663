/*
 * Sends each ad event to one replaceable delegate and then to a fixed list of common listeners, in
 * list order. A null delegate is skipped. onAdShowFailed exists only on IAdListener2, so it
 * reaches only those listeners that implement that interface, and the others never see it.
 */
package com.xm.ark.adcore.ad.listener;

import androidx.annotation.NonNull;

import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;

import java.util.List;

/**
 * AdWorker 的回调分发：转给调用方的回调和公共回调
 */
public class AdWorkerListener implements IAdListener2 {

    private IAdListener delegate;
    /**
     * Kept by reference and iterated on every event, so it must not be null.
     */
    private final List<IAdListener> commonListeners;

    public AdWorkerListener(IAdListener delegate, @NonNull List<IAdListener> commonListeners) {
        this.delegate = delegate;
        this.commonListeners = commonListeners;
    }

    /**
     * A new delegate receives only events dispatched after the swap, and the common listeners are
     * unaffected. null stops delegate calls.
     */
    public void setDelegate(IAdListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAdLoaded() {
        if (delegate != null) {
            delegate.onAdLoaded();
        }
        // If a listener throws, the rest of the loop is skipped and the exception reaches whoever
        // raised the event.
        for (IAdListener listener : commonListeners) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailed(String msg) {
        if (delegate != null) {
            delegate.onAdFailed(msg);
        }
        for (IAdListener listener : commonListeners) {
            listener.onAdFailed(msg);
        }
    }

    @Override
    public void onAdShowed() {
        if (delegate != null) {
            delegate.onAdShowed();
        }
        for (IAdListener listener : commonListeners) {
            listener.onAdShowed();
        }
    }

    @Override
    public void onAdClosed() {
        if (delegate != null) {
            delegate.onAdClosed();
        }
        for (IAdListener listener : commonListeners) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdShowFailed(ErrorInfo errorInfo) {
        // instanceof is false for null, so a missing delegate is skipped here without a separate
        // null check.
        if (delegate instanceof IAdListener2) {
            ((IAdListener2) delegate).onAdShowFailed(errorInfo);
        }
        for (IAdListener listener : commonListeners) {
            if (listener instanceof IAdListener2) {
                ((IAdListener2) listener).onAdShowFailed(errorInfo);
            }
        }
    }
}
