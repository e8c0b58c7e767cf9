/*
 * Checks that device- and app-level bridge calls answer from Robolectric's shadow state. Covered
 * are a package lookup, the echo of test options, screen brightness, WebView margins, page config
 * written into window.kuang, status bar colours, and switching the torch with and without a
 * camera.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import com.blankj.utilcode.util.SizeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;

public class BridgeDeviceTest extends BridgeTestBase {

    @Test
    public void deviceAndAppCallsAnswerFromTheDevice() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package with the shadow package manager so the lookup finds it.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        assertEquals(success("true"), call("isWechatInstalled", ""));

        // test sends its options back unchanged as the answer, whether they are an object, a
        // number or a boolean.
        assertEquals(success("{\"a\":\"x\"}"), call("test", "\"options\":{\"a\":\"x\"}"));
        assertEquals(success("5"), call("test", "\"options\":5"));
        assertEquals(success("true"), call("test", "\"options\":true"));

        //手动亮度下设亮度：保持手动
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Brightness 0.5 is scaled to the 0–255 setting: 0.5 × 255 = 127.5, which is stored as 127
        // in the check below.
        assertEquals(success("\"ok\""), call("setBrightness", "\"brightness\":0.5"));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // top and left are in dp; the margins are checked against SizeUtils.dp2px of the same
        // values.
        assertEquals(success("\"ok\""), call("webViewMargin", "\"top\":10,\"left\":4"));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        assertEquals(SizeUtils.dp2px(10), params.topMargin);
        assertEquals(SizeUtils.dp2px(4), params.leftMargin);
    }

    @Test
    public void configSetsPageValuesOnKuang() {
        // config is not answered through __cb; it loads direct assignments on window.kuang, with
        // strings quoted and booleans bare.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "",
                message("config", "\"appName\":\"shop\",\"debug\":true"), "", new JsPromptResult(r -> { }));
        assertEquals("JavaScript:window.kuang.appName = \"shop\";window.kuang.debug = true;", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void badColourAndMissingTorchGoToFail() {
        // A colour string that cannot be parsed gets the fail callback (2).
        assertTrue(call("setStatusBar", "\"color\":\"not a colour\"").startsWith("javascript:window.JsBridge.__cb(2,"));
        assertEquals(success("\"ok\""), call("themeColor", "\"color\":\"#ff0000\",\"brightness\":\"light-content\""));

        // No camera is registered yet, so toggling the torch fails.
        assertTrue(call("toggleTorch", "").startsWith("javascript:window.JsBridge.__cb(2,"));
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Adds camera "0" to the shadow CameraManager so the torch has a target.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The answer is the new torch state: true on the first toggle and false on the second.
        assertEquals(success("true"), call("toggleTorch", ""));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(success("false"), call("toggleTorch", ""));
    }
}
