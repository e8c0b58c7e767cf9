/*
 * Starts the app the way a user would and exposes helpers that act as the page side of the bridge.
 * Before each test the splash screen, with the privacy prompt already accepted, starts
 * WebViewActivity; reaching progress 100 injects the bridge script. Tests then call call(), which
 * builds a bridge message, delivers it as a JS prompt, runs the main looper and returns the last
 * JS loaded into the WebView, compared against success() or fail(). Key handling is reached
 * through reflection because keys cannot be delivered to the WebView here.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.landavio.R;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.activity.SplashActivity;
import com.landavio.demo.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** 按应用自身的方式启动：启动页(已同意隐私) -> WebViewActivity -> 加载进度 100 注入 kuang */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    /**
     * Controller, activity and WebView of the main page started in startApp; subclasses read all
     * three.
     */
    ActivityController<WebViewActivity> controller;
    WebViewActivity activity;
    WebView webView;

    @Before
    public void startApp() {
        // first set to false skips the privacy dialog, so the splash screen goes straight on.
        SPUtils.getInstance().put("first", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main page is built from the intent the splash screen started, so it carries the
        // app's own extras.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        // Progress 100 is the point at which the bridge script is injected; idle() lets queued
        // work finish.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        idle();
    }

    /** 启动页的网络监听注册在本测试的 Application 上，换下个测试前撤掉 */
    @After
    public void removeNetworkListener() {
        KuangUtil.removeNetWorkListener();
    }

    /** 页面的 kuang.xxx(options) 经 callNative 发出的消息：options 里 success 为回调 1，fail 为回调 2 */
    static String message(String method, String fields) {
        // For message("x","") there is no leading comma, giving args
        // [{"success":{"__jbcb":1},"fail":{"__jbcb":2},...}]; with fields, they come first
        // followed by a comma.
        return "JsBridge:{\"module\":\"module\",\"method\":\"" + method + "\",\"args\":[{" + fields
                + (fields.isEmpty() ? "" : ",") + "\"success\":{\"__jbcb\":1},\"fail\":{\"__jbcb\":2},"
                + "\"eventId\":\"1700000000000" + method + "\",\"eventName\":\"" + method + "\"}]}";
    }

    /** 发出消息，返回回到页面的最后一段 JS */
    String call(String method, String fields) {
        // The prompt result's listener does nothing; answers are read from the WebView instead.
        JsPromptResult result = new JsPromptResult(r -> { });
        // onJsPrompt must return true, meaning the bridge took the message.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", message(method, fields), "", result));
        idle();
        // Holds only the most recent load, so a call that answers nothing returns whatever was
        // loaded before.
        return shadowOf(webView).getLastLoadedUrl();
    }

    static String success(String json) {
        // success("\"ok\"") gives javascript:window.JsBridge.__cb(1,["ok"]);.
        return "javascript:window.JsBridge.__cb(1,[" + json + "]);";
    }

    static String fail(String json) {
        return "javascript:window.JsBridge.__cb(2,[" + json + "]);";
    }

    /** WebView 上的 OnKeyListener(测试里 WebView 拿不到焦点，按键送不到) */
    View.OnKeyListener keyListener() throws Exception {
        // Reads View's private listener holder; it stays null until a listener of any kind has
        // been set, which maps to no key listener.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(webView);
        if (listeners == null) return null;
        Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
        key.setAccessible(true);
        return (View.OnKeyListener) key.get(listeners);
    }

    /** 有上一页时按返回键(没有时两次返回会退出进程) */
    void pressBack() throws Exception {
        // Marks history as present so Back can go back rather than reach the exit path.
        shadowOf(webView).setCanGoBack(true);
        // Only a key-down event is sent, which is what the handler reacts to.
        keyListener().onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void idle() {
        // Runs everything queued on the main looper up to now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
