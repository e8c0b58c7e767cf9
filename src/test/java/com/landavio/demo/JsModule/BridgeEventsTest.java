package com.landavio.demo.JsModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.Duration;

public class BridgeEventsTest extends BridgeTestBase {

    /** kuang.addEventListener({type}, func)：func 为回调 id，eventId 同 id */
    private void listen(String type, int id) {
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", "JsBridge:{\"module\":\"module\",\"method\":\"addEventListener\","
                + "\"args\":[{\"options\":{\"type\":\"" + type + "\"},\"success\":{\"__jbcb\":" + id + "},\"eventId\":" + id + "}]}",
                "", mock(JsPromptResult.class));
    }

    /** 网络变化：系统广播送到启动页注册的 utilcode 网络监听 */
    private void networkChange(NetworkInfo info) throws Exception {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        Method receiver = Class.forName("com.blankj.utilcode.util.NetworkUtils$NetworkChangedReceiver").getDeclaredMethod("getInstance");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.invoke(null)).onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void networkChangeReachesListenerUntilRemoved() throws Exception {
        NetworkInfo connected = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        listen("network", 11);
        networkChange(null);
        assertEquals("javascript:window.JsBridge.__cb(11,[{\"type\":\"unknown\"}]);", shadowOf(webView).getLastLoadedUrl());

        assertEquals(success("\"ok\""), call("removeEventListener", "\"options\":{\"eventId\":11}"));
        networkChange(connected);
        assertEquals(success("\"ok\""), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageStateAndBackKeyReachTheirListeners() {
        listen("pageState", 12);
        listen("back", 13);
        controller.pause();
        idle();
        assertEquals("javascript:window.JsBridge.__cb(12,[{\"pageState\":\"pause\"}]);", shadowOf(webView).getLastLoadedUrl());
        webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.JsBridge.__cb(13,[{\"msg\":"));
    }

    @Test
    public void unknownEventsAndIdsGoToFail() {
        assertEquals(fail("\"unknown event: battery\""), call("addEventListener", "\"options\":{\"type\":\"battery\"}"));
        assertEquals(fail("\"no such listener\""), call("removeEventListener", "\"options\":{\"eventId\":99}"));
    }
}
