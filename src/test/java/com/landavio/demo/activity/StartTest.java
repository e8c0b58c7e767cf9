/*
 * Runs the splash screen on a fresh install and follows both answers to the privacy dialog.
 * Agreeing starts WebViewActivity, finishes the splash and stores first as false, so a later
 * splash starts the main page without a dialog; refusing finishes without starting anything and
 * leaves first unset. The agree path also prints the url the main page loads.
 */
package com.landavio.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.landavio.R;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.widget.PrivacyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 启动：首次显示隐私政策，同意进入主页面，不同意退出；之后直接进入主页面。
 * 也是README里启动应用的命令：打印主页面加载的地址。
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() {
        //SPUtils缓存了上一个测试的SharedPreferences
        SPUtils.getInstance().clear();
    }

    /** 启动页的网络监听注册在本测试的 Application 上，换下个测试前撤掉 */
    @After
    public void removeNetworkListener() {
        KuangUtil.removeNetWorkListener();
    }

    @Test
    public void firstRunAsksPrivacyThenOpensMainPage() {
        // On a fresh install setup() already shows the privacy dialog.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // The printed lines are the run's output.
        System.out.println("[start] privacy dialog shown");

        // Agreeing starts the main page and finishes the splash.
        dialog.findViewById(R.id.btn_agree).performClick();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // first now reads false even with true as the default, so it was written.
        assertFalse(SPUtils.getInstance().getBoolean("first", true));

        WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // Either host is accepted, with any numeric time parameter.
        assertTrue(loaded, loaded.matches("https://(shop|staging)\\.example/app/#/\\?time=\\d+"));
        System.out.println("[start] main page loaded " + loaded);

        //再次启动不再询问，直接进入主页面
        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(WebViewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingPrivacyClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Refusing finishes the splash without starting the main page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_refuse).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // first still reads the default true, so a refusal leaves the next start asking again.
        assertTrue(SPUtils.getInstance().getBoolean("first", true));
    }
}
