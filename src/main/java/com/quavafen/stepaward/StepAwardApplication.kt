/*
 * At process start, initializes the utility library and then the ad SDK. The SDK receives the
 * debuggable flag, the ad server URL read from manifest meta-data, and a local ad network.
 */
package com.quavafen.stepaward

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.blankj.utilcode.util.Utils
import com.xm.ark.adcore.core.AdSdkFacade

import stub.adnetwork.LocalAdNetwork

class StepAwardApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // The manifest must declare meta-data, or metaData is null and getString cannot be called
        // on it; a missing ad_server_url entry passes null to the SDK.
        val meta = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        // True only for debuggable builds, because the FLAG_DEBUGGABLE bit is tested in the
        // application flags.
        val debug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        AdSdkFacade.init(this, debug, meta.getString(AD_SERVER_URL), LocalAdNetwork())
    }

    companion object {
        /** 广告服务地址的 meta-data 名 */
        const val AD_SERVER_URL = "ad_server_url"
    }
}
