/*
 * Tests the bridge's event listeners. addEventListener registers a callback id for an event type.
 * Network changes, activity pause and back presses are then delivered as __cb(id, [...]) URLs
 * until removeEventListener drops that id. It also tests the single network listener that
 * SplashActivity sets up through KuangUtil, and the fail answers for unknown types and ids.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;

public class BridgeEventsTest extends BridgeTestBase {

    /** kuang.addEventListener({type}, func)：func 为回调 id，eventId 同 id */
    private void listen(String type, int id) {
        // The prompt is written out in full so the success callback and the eventId both carry id;
        // removeEventListener with eventId id drops it later.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", "JsBridge:{\"module\":\"module\",\"method\":\"addEventListener\","
                + "\"args\":[{\"options\":{\"type\":\"" + type + "\"},\"success\":{\"__jbcb\":" + id + "},\"eventId\":" + id + "}]}",
                "", new JsPromptResult(r -> { }));
    }

    /** 网络变化的广播送到启动页注册的 utilcode 网络监听 */
    private void networkChange(NetworkInfo info) throws Exception {
        // A null NetworkInfo means there is no active network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Reflection gets utilcode's internal network receiver singleton, which is then driven
        // directly with a connectivity broadcast.
        Method m = Class.forName("com.blankj.utilcode.util.NetworkUtils$NetworkChangedReceiver").getDeclaredMethod("getInstance");
        m.setAccessible(true);
        ((BroadcastReceiver) m.invoke(null)).onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs two seconds of main-looper time so that work the receiver posts with a delay also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void networkChangeReachesListenerUntilRemoved() throws Exception {
        // Keeps the current network so a later change can bring it back.
        NetworkInfo connected = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        listen("network", 11);
        networkChange(null);
        // With no active network, the listener gets type "unknown".
        assertEquals("javascript:window.JsBridge.__cb(11,[{\"type\":\"unknown\"}]);", shadowOf(webView).getLastLoadedUrl());

        assertEquals(success("\"ok\""), call("removeEventListener", "\"options\":{\"eventId\":11}"));
        networkChange(connected);
        // The last URL is still the removeEventListener answer, which shows id 11 got no callback.
        assertEquals(success("\"ok\""), shadowOf(webView).getLastLoadedUrl());
        // A new listener registered after a removal is called again.
        listen("network", 14);
        networkChange(null);
        assertEquals("javascript:window.JsBridge.__cb(14,[{\"type\":\"unknown\"}]);", shadowOf(webView).getLastLoadedUrl());
    }

    /** 启动页再打开也只留一个网络监听；removeNetWorkListener 后不再回调 */
    @Test
    public void networkListenerIsKeptOnceUntilRemoved() throws Exception {
        NetworkInfo connected = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Starting SplashActivity registers its network listener on top of the one the test base
        // already has.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array so the lambda can change the counter.
        int[] changes = {0};
        KuangUtil.setListener(map -> changes[0]++);
        networkChange(null);
        // One network change gives exactly one call, so only one listener is active.
        assertEquals(1, changes[0]);
        KuangUtil.removeNetWorkListener();
        networkChange(connected);
        assertEquals(1, changes[0]);
    }

    @Test
    public void pageStateAndBackKeyReachTheirListeners() throws Exception {
        listen("pageState", 12);
        listen("back", 13);
        // Pausing the activity fires the pageState event; idle lets its callback run.
        controller.pause();
        idle();
        assertEquals("javascript:window.JsBridge.__cb(12,[{\"pageState\":\"pause\"}]);", shadowOf(webView).getLastLoadedUrl());
        pressBack();
        // Only the prefix is checked, since the back message text is not fixed here.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.JsBridge.__cb(13,[{\"msg\":"));
    }

    @Test
    public void unknownEventsAndIdsGoToFail() {
        // An unknown event type and an unregistered id (99) each get their own fail message.
        assertEquals(fail("\"unknown event: battery\""), call("addEventListener", "\"options\":{\"type\":\"battery\"}"));
        assertEquals(fail("\"no such listener\""), call("removeEventListener", "\"options\":{\"eventId\":99}"));
    }
}
