/*
 * Exposes methods that a web page calls through a DSBridge JavaScript object, answering each call
 * asynchronously through its CompletionHandler. requestHomePermission does its work on the UI
 * thread. It checks, in order, for a foreground activity, for permissions already granted, and for
 * a stored flag saying the prompt was already shown. If none of these settles the call, it shows
 * an AskPermissionDialog. Confirming the dialog hands the request to XXPermissions, and cancelling
 * it reports denial. Each of these outcomes reports through callbackPermissionStatus.
 * launchMimeTypeActivity only forwards to the handler from FileModule.
 */
package com.quavafen.stepaward.business.web

import android.webkit.JavascriptInterface

import androidx.annotation.Keep

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.OnPermissionCallback
import com.quavafen.stepaward.base.dialog.AskPermissionDialog
import com.xm.ark.adcore.core.AdSdkFacade
import com.xm.ark.base.utils.thread.ThreadUtils
import com.obraren.step_obraren.StringDecoder
import com.obraren.tool.utils.PrefsUtils

import org.json.JSONException
import org.json.JSONObject

import unnamed.FileModule

import wendu.dsbridge.CompletionHandler

@Keep
class CustomWebFileInterface {

    companion object {
        private val TAG = StringDecoder.decode("")
        private var takeOverBackPressed = false // 是否接管返回键，默认不接管
    }

    /**
     * Created lazily from whatever activity is on top at the first prompt, then reused by later
     * requests on this instance.
     */
    private var askPermissionDialog: AskPermissionDialog? = null

    private var lastRequestPermission = 0L

    @Volatile
    private var isInitedFileConfig = false

    /**
     * These are both checked and requested by requestHomePermission. The field is public and
     * mutable, so a caller can change the set before a request.
     */
    var permissions: Array<String> =
        arrayOf(StringDecoder.decode(""), StringDecoder.decode(""))

    private val scanPermissions: Array<String> =
        arrayOf(StringDecoder.decode(""), StringDecoder.decode(""))

    private val recentFileMimeTypes: Array<String> = arrayOf(
        StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
        StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
        StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
        StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
        StringDecoder.decode(""), StringDecoder.decode("")
    )

    /**
     * Writes the grant result into dataJson under a fixed key and completes the handler with the
     * serialized object. If put throws, the JSON is still sent, just without the flag.
     */
    private fun callbackPermissionStatus(
        dataJson: JSONObject,
        handler: CompletionHandler,
        granted: Boolean
    ) {
        try {
            dataJson.put(StringDecoder.decode(""), granted)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = dataJson.toString()
        callBack(json, handler)
    }

    /**
     * Passes the string unchanged to DSBridge, which delivers it to the JavaScript caller.
     */
    fun callBack(data: String, handler: CompletionHandler) {
        handler.complete(data)
    }

    @JavascriptInterface
    fun launchMimeTypeActivity(jsonObject: JSONObject, handler: CompletionHandler?) {
        FileModule.getInstance().getFileHandler().launchMimeTypeActivity(jsonObject, handler)
    }

    /**
     * Turns the XXPermissions callbacks into a boolean. onGranted reports allGranted, so a partial
     * grant yields false, and onDenied always yields false.
     */
    class PermissionResultListener(
        private val cwfi: CustomWebFileInterface,
        private val dataJson: JSONObject,
        private val handler: CompletionHandler
    ) : OnPermissionCallback {
        override fun onGranted(list: MutableList<String>, allGranted: Boolean) {
            cwfi.callbackPermissionStatus(dataJson, handler, allGranted)
        }

        override fun onDenied(list: MutableList<String>, doNotAskAgain: Boolean) {
            super.onDenied(list, doNotAskAgain)
            cwfi.callbackPermissionStatus(dataJson, handler, false)
        }
    }

    @JavascriptInterface
    fun requestHomePermission(jsonObject: JSONObject?, handler: CompletionHandler) {
        // The bridge call returns right away; the result reaches the page later through handler.
        // The dialog and the permission request are built inside this UI-thread block.
        ThreadUtils.runInUIThread {
            val dataJson = JSONObject()
            try {
                // With no foreground activity, no dialog or request can be shown, so the call is
                // answered as not granted.
                if (ActivityUtils.getTopActivity() == null) {
                    callbackPermissionStatus(dataJson, handler, false)
                    return@runInUIThread
                }

                if (XXPermissions.isGranted(ActivityUtils.getTopActivity(), permissions)) {
                    callbackPermissionStatus(dataJson, handler, true)
                    return@runInUIThread
                }

                // 权限弹窗只展示一次，之后直接提示并回调未授权
                val hasRequestPermission =
                    PrefsUtils.getBoolean(StringDecoder.decode(""), false)
                if (hasRequestPermission) {
                    ToastUtils.showShort(StringDecoder.decode(""), *arrayOf<Any>())
                    callbackPermissionStatus(dataJson, handler, false)
                    return@runInUIThread
                }

                if (askPermissionDialog == null) {
                    askPermissionDialog = AskPermissionDialog(ActivityUtils.getTopActivity())
                }
                // The listener is replaced on every call, so the dialog's buttons answer only the
                // latest request's dataJson and handler.
                askPermissionDialog!!.setOnActionListener(object : AskPermissionDialog.OnActionListener {
                    override fun onConfirm() {
                        // The flag is stored before the system request starts, so the dialog is
                        // never shown again, even if the system prompt is dismissed.
                        PrefsUtils.putBoolean(StringDecoder.decode(""), true)

                        XXPermissions.with(ActivityUtils.getTopActivity())
                            .permission(permissions)
                            .request(
                                PermissionResultListener(
                                    cwfi = this@CustomWebFileInterface,
                                    dataJson = dataJson,
                                    handler = handler
                                )
                            )

                        // This runs as soon as the request is issued, without waiting for its
                        // result.
                        AdSdkFacade.setImei(StringDecoder.decode(""))
                    }

                    override fun onCancel() {
                        // Cancelling also marks the prompt as shown, so later calls go straight to
                        // the toast-and-false path.
                        PrefsUtils.putBoolean(StringDecoder.decode(""), true)
                        callbackPermissionStatus(dataJson, handler, false)
                    }
                })
                askPermissionDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
                callbackPermissionStatus(dataJson, handler, false)
            }
        }
    }
}
