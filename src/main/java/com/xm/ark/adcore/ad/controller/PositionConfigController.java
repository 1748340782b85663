/*
 * Fetches ad-position configuration from the ad server off the main thread. request hands the work
 * to a shared cached executor. fetch builds the URL from the SDK's server address, parses the JSON
 * reply into a PositionConfigBean, and stores successful replies in AdConfigCache under the
 * position id. It then posts either onConfigLoaded or onConfigFailed to the UI thread.
 */
package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.PositionConfigListener;
import com.xm.ark.adcore.ad.loader.cache.AdConfigCache;
import com.xm.ark.adcore.core.AdSdkFacade;
import com.xm.ark.base.utils.net.HttpUtils;
import com.xm.ark.base.utils.thread.CommonCachedExecutors;
import com.xm.ark.base.utils.thread.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 向广告服务请求广告位配置
 */
public class PositionConfigController {

    private static final PositionConfigController INSTANCE = new PositionConfigController();

    /**
     * The context is ignored, so every caller shares the single instance.
     */
    public static PositionConfigController getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * 在后台请求广告位配置，成功的配置写入缓存；结果在主线程回调监听（可为空）
     */
    public void request(PositionConfigRequest request) {
        CommonCachedExecutors.getInstance().execute(() -> fetch(request));
    }

    private void fetch(PositionConfigRequest request) {
        PositionConfigListener listener = request.listener;
        // Stays -1 unless the HTTP layer reports its own code.
        int code = -1;
        String msg;
        try {
            JSONObject json = new JSONObject(HttpUtils.request(request.toUrl(AdSdkFacade.getServerUrl()), null));
            PositionConfigBean config = new PositionConfigBean(json, false);
            if (config.isSuccess()) {
                AdConfigCache.setPositionConfig(request.adPosId, json);
                if (listener != null) {
                    ThreadUtils.runInUIThread(() -> listener.onConfigLoaded(config));
                }
                return;
            }
            // A reply that carries errorMsg counts as a failure, and that message goes to the
            // listener with code -1.
            msg = config.errorMsg;
        } catch (HttpUtils.HttpException e) {
            code = e.code;
            msg = e.getMessage();
        } catch (IOException | JSONException e) {
            msg = String.valueOf(e);
        }
        if (listener != null) {
            // Copied into effectively final locals, because the lambda cannot capture msg and
            // code, which are assigned more than once.
            int failCode = code;
            String failMsg = msg;
            ThreadUtils.runInUIThread(() -> listener.onConfigFailed(failCode, failMsg));
        }
    }
}
