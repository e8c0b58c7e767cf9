/*
 * Drives the page-navigation bridge methods through the prompt messages built by BridgeTestBase
 * and checks what the host activity starts or changes. One test follows openNavigationWebView into
 * a second WebViewActivity built from the started intent, inspects its toolbar, then sends
 * closeWebView. The other test installs and removes the WebView's back-key handler with
 * setWebNotGoBack.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.landavio.R;
import com.landavio.demo.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BridgePagesTest extends BridgeTestBase {

    @Test
    public void openNavigationWebViewStartsTitledPage() {
        // The fields carry the url, the title and the toolbar colour for the new page; the answer
        // is not checked here, only the intent the bridge starts.
        call("openNavigationWebView", "\"url\":\"https://page.test/a\",\"title\":\"T\",\"navigationBarColor\":\"#ff0000\"");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://page.test/a", intent.getStringExtra("url"));
        // Both flags must be set: isNew marks a pushed page and hasTitle turns its toolbar on.
        assertTrue(intent.getBooleanExtra("isNew", false) && intent.getBooleanExtra("hasTitle", false));

        //设置页保存的地址只给主页面用
        SPUtils.getInstance().put("homePage", "https://a.example/x");
        // The page is built from the very intent the bridge started, with a saved home address in
        // place, so the next assertion shows the intent's url is loaded rather than the saved one.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("https://page.test/a", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        View toolbar = page.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // "#ff0000" from the message parses to Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("T", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // The call goes through the base activity's WebView, yet the assertion after it is on the
        // newly built page.
        assertEquals(success("\"ok\""), call("closeWebView", ""));
        assertTrue(page.isFinishing());
    }

    @Test
    public void setWebNotGoBackRemovesOrRestoresTheBackKeyHandler() throws Exception {
        // notGoBack false installs the key listener that turns Back into WebView.goBack.
        call("setWebNotGoBack", "\"notGoBack\":false");
        // pressBack marks the WebView as having history, so exactly one goBack is expected.
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        //其他按键(如音量键)不拦
        assertFalse(keyListener().onKey(webView, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // With no notGoBack field the listener is removed, so the reflective lookup finds none.
        call("setWebNotGoBack", "");
        assertNull(keyListener());
    }
}
