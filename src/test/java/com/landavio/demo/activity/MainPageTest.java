/*
 * Builds WebViewActivity straight from an intent, after wiping preferences before each test, and
 * checks the main page's own behaviour. The injected launch script is read by forcing progress 100
 * and page-finished on the WebView's clients and taking the last loaded JS. Other tests drive
 * connectivity, back presses, image blocking, the title bar of pushed pages and the handling of
 * non-http links through the same shadows.
 */
package com.landavio.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.landavio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * 主页面：启动信息注入、无网络提示、返回键、新建页面的标题栏、非http链接
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Before
    public void freshInstall() {
        //SPUtils缓存了上一个测试的SharedPreferences
        SPUtils.getInstance().clear();
    }

    /**
     * Every page opens on the same url so the launch tests can compare injected scripts.
     */
    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("url", "https://shop.example/app/")).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
    }

    /** 页面加载完成时注入到 window.kuang 的脚本 */
    private static String injectedOnLoad(WebViewActivity activity) {
        // Progress 100 and then page-finished are both fired, and the last loaded JS is taken as
        // the injected script.
        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://shop.example/app/");
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void mainPageTellsTheLaunchFacts() {
        // The first open of a fresh install reports firstTimeLaunch true and one launch record.
        String first = injectedOnLoad(open(intent()));
        assertTrue(first, first.contains("window.kuang.firstTimeLaunch = true;"));
        // Counting by split: a script containing "version" twice splits into three parts, giving
        // 2.
        assertEquals(1, first.split("\"version\"").length - 1);

        String second = injectedOnLoad(open(intent()));
        assertTrue(second, second.contains("window.kuang.firstTimeLaunch = false;"));
        // A second open is not a first launch and adds a second record.
        assertEquals(2, second.split("\"version\"").length - 1);

        //新建的页面不算一次启动
        String page = injectedOnLoad(open(intent().putExtra("isNew", true)));
        // A page opened with isNew leaves the count at two.
        assertEquals(2, page.split("\"version\"").length - 1);
    }

    @Test
    public void offlinePanelShowsUntilReloadFindsNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        WebViewActivity activity = open(intent());
        View error = activity.findViewById(R.id.ll_net_err);
        // With no connection at start, the error panel shows.
        assertEquals(View.VISIBLE, error.getVisibility());

        activity.findViewById(R.id.btn_reload).performClick();
        // Reload while still offline keeps the panel.
        assertEquals(View.VISIBLE, error.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btn_reload).performClick();
        // Once the network is back, reload hides the panel.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void backGoesBackThenTwoQuickPressesExit() {
        WebViewActivity activity = open(intent());
        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).setCanGoBack(true);
        // With history, Back goes back once.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // Without history, the first Back only shows the toast and the page stays open.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second press right after closes the activity.
        assertTrue(activity.isFinishing());

        //新建的页面没有上一页时返回即关闭
        WebViewActivity page = open(intent().putExtra("isNew", true));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** 加载中先不取网络图片，加载完放开 */
    @Test
    public void networkImagesShowOnceThePageFinishes() {
        WebView webView = open(intent()).findViewById(R.id.webview);
        // Network images are blocked while loading and allowed once the page finishes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://shop.example/app/", null);
        assertTrue(webView.getSettings().getBlockNetworkImage());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://shop.example/app/");
        assertFalse(webView.getSettings().getBlockNetworkImage());
    }

    @Test
    public void newPageShowsItsTitleBar() {
        // The colour extras parse to Color.RED and Color.GREEN below.
        WebViewActivity activity = open(intent().putExtra("isNew", true).putExtra("hasTitle", true)
                .putExtra("title", "T").putExtra("navigationBarColor", "#ff0000").putExtra("titleColor", "#00ff00"));
        View toolbar = activity.findViewById(R.id.toolbar);
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("T", title.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(Color.GREEN, title.getCurrentTextColor());

        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).setCanGoBack(true);
        // The toolbar back button goes back in the WebView without closing the page.
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The close button finishes the page even though it has history.
        activity.findViewById(R.id.iv_page_close).performClick();
        assertTrue(activity.isFinishing());

        //非http(s)链接交给系统打开
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:123"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:123", call.getDataString());
        // http(s) links return false and stay in the WebView.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://a.example/"));
    }
}
