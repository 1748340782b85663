/*
 * Shows a DWebView that fills the activity and loads the URL from a string extra of the starting
 * intent. When a page asks for a file, the chrome client hands the WebView's callback to
 * showFileChooserCallBack, which stores it and starts a system content picker. onActivityResult
 * turns the picked items into a Uri array, delivers it and clears the stored callback.
 */
package com.xm.ark.adcore.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obraren.step_obraren.StringDecoder;

import wendu.dsbridge.DWebView;

/**
 * 通用网页页面：加载 intent 中的链接，处理网页的文件选择
 */
public class CommonWebViewActivity extends Activity {

    private static final int REQUEST_FILE_CHOOSER = 1;

    protected DWebView mWebView;

    /**
     * Holds the WebView's pending file callback from starting the picker until its result arrives;
     * null when no request is open.
     */
    private ValueCallback<Uri[]> mFilePathCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new DWebView(this);
        setContentView(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                showFileChooserCallBack(filePathCallback);
                // Returning true tells the WebView the request is handled here, which obliges this
                // activity to answer the callback.
                return true;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(StringDecoder.decode("")));
    }

    /**
     * 打开文件选择，结果交给 filePathCallBack
     */
    protected void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallBack) {
        mFilePathCallBack = filePathCallBack;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallBack == null) {
            return;
        }
        Uri[] uris = null;
        // A cancelled pick or one with no data delivers null, which the WebView takes as no file
        // chosen. Several picked files arrive through ClipData, a single one through getData.
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        mFilePathCallBack.onReceiveValue(uris);
        // Cleared so that a later result cannot reach a callback that has already been answered.
        mFilePathCallBack = null;
    }
}
