/*
 * Hosts the online customer service page in the inherited web view. start launches it with the URL
 * and a second fixed extra. onCreate registers a new CustomWebFileInterface under the null
 * namespace after super.onCreate has set up mWebView. Whenever the file chooser opens, the base
 * handling runs first, then any callback stored in CallbackHolder.
 */
package com.quavafen.stepaward.business.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback

import com.xm.ark.adcore.web.CommonWebViewActivity
import com.obraren.step_obraren.StringDecoder

/**
 * 在线客服
 */
class OnlineCustomerServiceWebViewActivity : CommonWebViewActivity() {

    companion object {
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, OnlineCustomerServiceWebViewActivity::class.java).apply {
                putExtra(StringDecoder.decode(""), url)
                putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWebView.addJavascriptObject(CustomWebFileInterface(), null)
    }
    
    override fun showFileChooserCallBack(filePathCallBack: ValueCallback<Array<Uri>>?) {
        super.showFileChooserCallBack(filePathCallBack)
        onFileChooserShown()
    }

    private fun onFileChooserShown() {
        CallbackHolder.invokeCallback()
    }
}
