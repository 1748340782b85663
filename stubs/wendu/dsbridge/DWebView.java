/*
 * Stand-in for the DSBridge library's web view (wendu.dsbridge.DWebView, not served): keeps the JS objects added to it; the page
 * calls _dsbridge.call(method, {"data": ..., "_dscbstub": callbackName}), which runs the named @JavascriptInterface method
 * (JSONObject, CompletionHandler) and hands the answer back to the page's callback.
 */
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /** 页面调用的入口：method 为 "namespace.name" 或 "name" */
    @JavascriptInterface
    public String call(String method, String argsJson) {
        int dot = method.lastIndexOf('.');
        Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        try {
            JSONObject args = new JSONObject(argsJson);
            String callback = args.optString("_dscbstub");
            Method m = target.getClass().getMethod(name, JSONObject.class, CompletionHandler.class);
            if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                return null;
            }
            m.invoke(target, args.optJSONObject("data"), (CompletionHandler) data ->
                    mainHandler.post(() -> evaluateJavascript(callback + "(" + JSONObject.quote(data) + ")", null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
