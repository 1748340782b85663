/*
 * Tests the customer-service web page under Robolectric: how OnlineCustomerServiceWebViewActivity
 * is started, how its DWebView returns file-chooser picks, and how the bridge methods
 * requestHomePermission and launchMimeTypeActivity answer the page. Each test builds a plain
 * caller activity, takes the intent from the page's start helper, and builds the page from that
 * intent. Bridge calls go through callFromPage, which invokes the method with a callback name.
 * answer then drains the main looper and unwraps the last JavaScript the web view evaluated. The
 * SPUtils store is cleared before each permission branch so that the branch starts as if the user
 * was never asked.
 */
package com.quavafen.stepaward.business.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.obraren.step_obraren.StringDecoder;
import com.quavafen.stepaward.base.dialog.AskPermissionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The decoded value serves as the intent extra name, as the permission passed to
     * grantPermissions, and as the JSON field that holds each bridge answer and the MIME type.
     */
    private final String key = StringDecoder.decode("");
    /**
     * start fills this field, so start must run before closeAll. Otherwise closeAll dereferences
     * null.
     */
    private ActivityController<Activity> caller;

    /** 从一个页面打开客服页，返回 start 发出的 intent */
    private Intent start() {
        // setup() runs create, start and resume, so the caller is live when the helper starts the
        // page. getNextStartedActivity then hands back the intent that would have been launched.
        caller = Robolectric.buildActivity(Activity.class).setup();
        OnlineCustomerServiceWebViewActivity.Companion.start(caller.get(), "http://127.0.0.1/cs");
        return shadowOf(caller.get()).getNextStartedActivity();
    }

    /** 关闭所有页面：之后没有顶层页面 */
    private void closeAll(ActivityController<?> page) {
        // Tearing down both the page and its caller leaves no live activity. The final branches of
        // the permission and MIME tests need that state to get false back.
        page.pause().stop().destroy();
        caller.pause().stop().destroy();
    }

    private ActivityController<OnlineCustomerServiceWebViewActivity> open() {
        Intent intent = start();
        return Robolectric.buildActivity(OnlineCustomerServiceWebViewActivity.class, intent).setup();
    }

    private static DWebView webView(Activity a) {
        // Takes the web view as the first child of the content frame. The cast throws if the
        // page's root view is anything else.
        return (DWebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** 页面经 bridge 调用 method，返回页面回调已收到的结果（未回调为 null） */
    private Object callFromPage(DWebView web, String method, JSONObject data) throws Exception {
        // The payload sits under data and _dscbstub names the callback, here cb. answer expects
        // that name wrapped around the result.
        web.call(method, new JSONObject().put("data", data).put("_dscbstub", "cb").toString());
        return answer(web);
    }

    private Object answer(DWebView web) throws Exception {
        // Idling runs posted work, so a result delivered asynchronously has reached
        // evaluateJavascript before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // An empty script overwrites the shadow's last-evaluated value. A later answer on the same
        // view therefore gives null unless a new callback arrived, and without this step a stale
        // result would be read twice.
        web.evaluateJavascript("", null); // 标记已读
        if (js == null || js.isEmpty()) return null;
        assertTrue(js, js.startsWith("cb(") && js.endsWith(")"));
        // The argument inside cb( ) is itself a JavaScript string literal. For cb("x"), of length
        // 7, substring(3, 6) keeps "x" with its quotes. Wrapping it as the value of a lets
        // JSONObject unescape it, and the resulting string is parsed again to read the field.
        String json = new JSONObject("{\"a\":" + js.substring(3, js.length() - 1) + "}").getString("a");
        return new JSONObject(json).get(key);
    }

    @Test
    public void startOpensPageWithUrlExtra() {
        Intent intent = start();
        assertEquals(OnlineCustomerServiceWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(OnlineCustomerServiceWebViewActivity.class, intent).setup().get();
        // 两个 extra 同键，后放的标题覆盖链接
        assertEquals(intent.getStringExtra(key), shadowOf(webView(a)).getLastLoadedUrl());
    }

    @Test
    public void fileChooserResultGoesBackToPage() {
        Activity a = open().get();
        DWebView web = webView(a);
        // A one-slot array lets the lambda, which can only capture effectively final locals, count
        // how often the shared holder's callback runs when the chooser opens.
        int[] fired = {0};
        CallbackHolder.INSTANCE.setCallback(() -> { fired[0]++; return Unit.INSTANCE; });
        List<Uri[]> got = new ArrayList<>();
        // got::add acts as the Uri[] value callback, so every value the page delivers, including
        // null, is appended in order.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, null));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(1, fired[0]);
        Uri uri = Uri.parse("content://files/1");
        // The picked URI returns as the data of a RESULT_OK intent, and the assertion expects it
        // as a one-element array.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(new Uri[]{uri}, got.get(0));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, null);
        // A cancelled pick with no data still completes the callback, with null, so got grows to
        // two entries.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
        // CallbackHolder is a shared object, so the counting callback is removed before other
        // tests run.
        CallbackHolder.INSTANCE.clearCallback();
    }

    @Test
    public void requestHomePermissionBranches() throws Exception {
        ActivityController<OnlineCustomerServiceWebViewActivity> c = open();
        DWebView web = webView(c.get());
        SPUtils.getInstance().clear();
        // 未授权且未问过：弹窗，取消 -> false
        assertNull(callFromPage(web, "requestHomePermission", new JSONObject()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AskPermissionDialog && dialog.isShowing());
        // android.R.id.button2 is the dialog's negative button. Clicking it dismisses the dialog
        // and answers false.
        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(false, answer(web));
        // 问过：提示并 false，不再弹窗
        assertEquals(false, callFromPage(web, "requestHomePermission", new JSONObject()));
        // One toast and still only one dialog ever shown: the second call answered from the stored
        // state without asking again.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // 确认 -> 系统申请 -> 拒绝 / 授予
        assertEquals(false, confirmAndAnswer(c.get(), web, false));
        assertEquals(true, confirmAndAnswer(c.get(), web, true));
        // 已授权 -> true，不弹窗
        SPUtils.getInstance().clear();
        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals(true, callFromPage(web, "requestHomePermission", new JSONObject()));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // 无顶层页面 -> false
        closeAll(c);
        assertEquals(false, callFromPage(web, "requestHomePermission", null));
    }

    /**
     * Confirm path: clear the store, call, click the positive button1, idle so the permission
     * request starts, optionally grant, then deliver a result to the pending request and read the
     * answer.
     */
    private Object confirmAndAnswer(Activity a, DWebView web, boolean grant) throws Exception {
        SPUtils.getInstance().clear();
        assertNull(callFromPage(web, "requestHomePermission", new JSONObject()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The grant must come before the result. XXPermissions' RequestFragment re-reads
        // checkSelfPermission and ignores the result arrays.
        if (grant) shadowOf(app).grantPermissions(key);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        return answer(web);
    }

    @Test
    public void launchMimeTypeActivityFromPage() throws Exception {
        ActivityController<OnlineCustomerServiceWebViewActivity> c = open();
        DWebView web = webView(c.get());
        // The MIME type travels under key. true comes back once an ACTION_GET_CONTENT intent of
        // that type has been started.
        assertEquals(true, callFromPage(web, "launchMimeTypeActivity", new JSONObject().put(key, "image/*")));
        Intent started = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        assertEquals("image/*", started.getType());
        // 无顶层页面：不打开，回调 false
        closeAll(c);
        assertEquals(false, callFromPage(web, "launchMimeTypeActivity", new JSONObject().put(key, "image/*")));
        // The application also records no started activity, so the call opened nothing anywhere.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void partlyGrantedPermissionsAreNotReportedAsGranted() throws Exception {
        List<String> answers = new ArrayList<>();
        CustomWebFileInterface.PermissionResultListener listener =
                new CustomWebFileInterface.PermissionResultListener(new CustomWebFileInterface(), new JSONObject(), answers::add);
        // With allGranted false, the listener must answer false even though the list names a
        // granted permission, so a partial grant never reads as granted.
        listener.onGranted(new ArrayList<>(Arrays.asList("granted")), false);
        assertEquals(false, new JSONObject(answers.get(0)).get(key));
    }
}
