package com.landavio.demo.JsModule;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.landavio.R;
import com.landavio.demo.activity.SplashActivity;
import com.landavio.demo.activity.WebViewActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 按应用自身的方式启动：启动页(已同意隐私) -> WebViewActivity -> 加载进度 100 注入 kuang */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    ActivityController<WebViewActivity> controller;
    WebViewActivity activity;
    WebView webView;

    @Before
    public void startApp() {
        SPUtils.getInstance().put("first", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        idle();
    }

    /** 页面的 kuang.xxx(options) 经 callNative 发出的消息：options 里 success 为回调 1，fail 为回调 2 */
    static String message(String method, String fields) {
        return "JsBridge:{\"module\":\"module\",\"method\":\"" + method + "\",\"args\":[{" + fields
                + (fields.isEmpty() ? "" : ",") + "\"success\":{\"__jbcb\":1},\"fail\":{\"__jbcb\":2},"
                + "\"eventId\":\"1700000000000" + method + "\",\"eventName\":\"" + method + "\"}]}";
    }

    /** 发出消息，返回回到页面的最后一段 JS */
    String call(String method, String fields) {
        JsPromptResult result = mock(JsPromptResult.class);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", message(method, fields), "", result));
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    static String success(String json) {
        return "javascript:window.JsBridge.__cb(1,[" + json + "]);";
    }

    static String fail(String json) {
        return "javascript:window.JsBridge.__cb(2,[" + json + "]);";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
