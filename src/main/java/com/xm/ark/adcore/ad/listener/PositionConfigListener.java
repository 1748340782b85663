/*
 * Receives either the parsed config or a failure code with its message.
 */
package com.xm.ark.adcore.ad.listener;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

/**
 * 广告位配置请求结果回调（主线程）
 */
public interface PositionConfigListener {

    void onConfigLoaded(PositionConfigBean config);

    void onConfigFailed(int code, String msg);
}
