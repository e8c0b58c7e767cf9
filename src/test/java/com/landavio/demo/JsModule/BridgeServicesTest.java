/*
 * Sends the service-facing bridge methods (share, login, payment, location, maps, scanning,
 * recording and playback, push tags, identity) through the base's prompt path and checks either
 * the intents the activity starts or the callback JS returned to the page. Where a second screen
 * is involved, the test builds it from the started intent and feeds its outcome back to the host
 * activity before reading the page's answer. Permissions are granted per test through the
 * application shadow, so a test that grants none sees the unauthorised branches.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.landavio.demo.activity.QRCodeActivity;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.pushservice.PushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** 分享登录、支付、定位、扫码、录音播放、推送：经页面的消息走到各服务的替身或设备 */
public class BridgeServicesTest extends BridgeTestBase {

    /**
     * Prefix of each failure callback (id 2, the fail slot in message()); used where only the
     * start of the failure answer is pinned.
     */
    private static final String FAIL = "javascript:window.JsBridge.__cb(2,";

    /**
     * Grants on the application shadow, which the activity's permission checks read.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void shareToSystemOpensChooserAndWxLoginAnswersNoUser() {
        call("shareToSystem", "\"type\":\"text\",\"title\":\"t\",\"text\":\"hi\",\"link\":\"https://a.test/\"");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hi\nhttps://a.test/", send.getStringExtra(Intent.EXTRA_TEXT));
        // The success callback is expected only after two seconds of main-looper time, so a plain
        // idle() would not be enough here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(success("{\"msg\":\"分享成功\"}"), shadowOf(webView).getLastLoadedUrl());

        //几张图片一起进一个分享框
        call("shareToSystem", "\"type\":\"images\",\"images\":[\"/a.png\",\"/b.png\"]");
        chooser = shadowOf(activity).getNextStartedActivity();
        // Two image paths end up as two streams in one send intent.
        assertEquals(2, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // No further activity was started, so the images did not each get their own chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());

        String login = call("wxLogin", "");
        // The failure answer carries the client-unavailable message and no openid field.
        assertTrue(login, login.startsWith(FAIL) && login.contains("Wechat 客户端不可用"));
        assertFalse(login.contains("openid"));
    }

    @Test
    public void wxPayAnswersUnpaidThroughOnActivityResult() {
        call("wxPay", "\"charge\":{\"id\":\"ch_1\"}");
        // The payment screen is started for a result under the payment library's request code.
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, payment.requestCode);
        // The payment screen is only created, and whatever result it has set is handed back to the
        // host through receiveResult, which reaches its onActivityResult; idle() then lets the
        // answer reach the page.
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, payment.intent).create().get();
        shadowOf(activity).receiveResult(payment.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        assertEquals(fail("\"fail\""), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void getCurrentPositionAnswersTheDeviceLocation() {
        // Without these grants getCurrentPosition asks for permission instead of answering (see
        // placeBranches).
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        location.setTime(System.currentTimeMillis());
        // The simulated fix becomes the location the shadow LocationManager reports.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        String answer = call("getCurrentPosition", "");
        // Only the success prefix and the two coordinates are pinned; the rest of the location
        // JSON is left open.
        assertTrue(answer, answer.startsWith("javascript:window.JsBridge.__cb(1,")
                && answer.contains("\"latitude\":31.23") && answer.contains("\"longitude\":121.47"));
    }

    @Test
    public void placeBranches() {
        // 未授权：请求定位权限，不回任何位置
        assertFalse(call("getCurrentPosition", "").contains("__cb("));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Clearing first makes the later null check see only what openMap started.
        shadowOf(activity).clearNextStartedActivities();
        String fields = "\"target\":\"amap\",\"address\":\"x\",\"latitude\":\"31.23\",\"longitude\":\"121.47\"";
        // With no map app installed, the failure names the target and nothing is started.
        assertEquals(fail("\"amap: 没有找到此应用\""), call("openMap", fields));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Installs the map package and registers an activity whose VIEW filter takes the map app's
        // scheme, so the intent built by openMap resolves.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(activity.getPackageManager()).installPackage(amap);
        ComponentName viewer = new ComponentName("com.autonavi.minimap", "com.autonavi.map.MapActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("androidamap");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Once the intent resolves, openMap answers an empty success object.
        assertEquals(success("{}"), call("openMap", fields));
        String link = shadowOf(activity).getNextStartedActivity().getDataString();
        // The latitude and longitude strings from the fields are copied into the link's query.
        assertTrue(link, link.startsWith("androidamap://viewMap?") && link.contains("&lat=31.23&lon=121.47"));
    }

    @Test
    public void scanQRCodeAnswersTheDecodedTextAndCloses() {
        call("scanQRCode", "");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());
        // setup() runs the scanner through its full lifecycle so it can take a result.
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, scan).setup().get();

        // The decoded result is handed straight to the scanner; idle() delivers the answer, and
        // the scanner is expected to finish itself.
        scanner.barcodeResult(new BarcodeResult(new Result("hello", null, null, BarcodeFormat.QR_CODE), null));
        idle();
        assertEquals(success("{\"data\":\"hello\"}"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void recordStatesAndPlaybackReachThePage() throws IOException {
        // Before RECORD_AUDIO is granted, recordAudio fails with the no-permission message.
        assertEquals(fail("\"没有权限\""), call("recordAudio", ""));
        grant(Manifest.permission.RECORD_AUDIO);
        // Each recording call answers its new state: recording, then pause, then stop.
        assertEquals(success("\"recording\""), call("recordAudio", ""));
        assertEquals(success("\"pause\""), call("pauseRecordAudio", ""));
        assertEquals(success("\"stop\""), call("stopRecordAudio", ""));

        File file = new File(activity.getCacheDir(), "a.m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sixteen zero bytes are enough for a file to exist at the path; the player data comes
            // from the media info below.
            out.write(new byte[16]);
        }
        // Registers a 1000 ms duration with zero preparation delay for this path, which
        // ShadowMediaPlayer needs before it can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        String path = "\"path\":\"" + file.getPath() + "\"";
        assertEquals(success("\"play\""), call("playAudio", path));
        assertEquals(success("\"pause\""), call("pauseAudioPlay", ""));
        assertEquals(success("\"play\""), call("resumeAudioPlay", ""));
        assertEquals(success("\"stop\""), call("stopAudioPlay", ""));
        // After stop there is nothing playing, so pause fails.
        assertEquals(fail("\"没有正在播放的音频\""), call("pauseAudioPlay", ""));

        // deleteAudioFile removes the file named by the path field.
        assertEquals(success("\"删除成功\""), call("deleteAudioFile", path));
        assertFalse(file.exists());
    }

    @Test
    public void pushTagsAreKeptAndIdentityIsNotVerified() {
        // Setting a and b, then deleting a, leaves only b.
        call("setNotificationTag", "\"tags\":[\"a\",\"b\"]");
        call("deleteNotificationTag", "\"tags\":[\"a\"]");
        assertEquals(Collections.singletonList("b"), PushClient.getTags());
        call("unregisterPush", "");
        // unregisterPush also leaves no tags behind.
        assertTrue(PushClient.getTags().isEmpty());

        // The identity check answers with a failure callback.
        assertTrue(call("huiyanAuth", "\"name\":\"n\"").startsWith(FAIL));
    }
}
