/*
 * Base for Robolectric bridge tests whose answer arrives after asynchronous main-thread work.
 * Before each test it marks external storage as mounted and makes invalid image bytes fail to
 * decode. send then runs the main looper one task at a time and records each javascript: URL
 * loaded into the WebView, until a success or fail callback appears.
 */
package com.landavio.demo.JsModule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** 结果异步回来的桥接调用(媒体、文件)：存储已挂载，非图片文件解不出 Bitmap(同真机) */
public abstract class AsyncBridgeTestBase extends BridgeTestBase {
    /**
     * URLs loaded during the latest send, in order; each send clears it.
     */
    final List<String> js = new ArrayList<>();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** 发出消息，逐个执行主线程任务并记下回到页面的 JS(存入 js)，直到 success(1) 或 fail(2) */
    String send(String method, String fields) throws InterruptedException {
        js.clear();
        // Resets the last loaded URL so an answer left over from an earlier send is not taken for
        // this one.
        webView.loadUrl("javascript:void(0)");
        String last = call(method, fields);
        js.add(last);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ten-second wall-clock limit; when it runs out, whatever URL came last is returned.
        long end = System.currentTimeMillis() + 10000;
        // Matches only __cb(1, or __cb(2,, so progress callbacks such as __cb(3,...) keep the loop
        // going.
        while (!last.matches("javascript:window\\.JsBridge\\.__cb\\([12],.*") && System.currentTimeMillis() < end) {
            // When no task is queued, it sleeps 5 ms so background threads can post their results.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            String url = shadowOf(webView).getLastLoadedUrl();
            // A URL is recorded only when it differs from the previous one.
            if (!url.equals(last)) js.add(last = url);
        }
        return last;
    }

    /** 回调 JS 里的第一个参数 */
    static JsonObject result(String js) {
        // Example: "javascript:window.JsBridge.__cb(1,[{\"path\":\"/x\"}]);" becomes
        // "[{\"path\":\"/x\"}]" after cutting at the first comma and dropping the final ");", and
        // its first element is returned.
        return JsonParser.parseString(js.substring(js.indexOf(',') + 1, js.length() - 2)).getAsJsonArray().get(0).getAsJsonObject();
    }
}
