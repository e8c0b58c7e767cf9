/*
 * Exposes native features to the web page as bridge methods. Each annotated method receives the
 * call's options as a JBMap and answers through the JsBridgeTools success, error, complete or
 * progress handlers tied to that map. Asynchronous actions mostly register a listener on
 * WebViewActivity, KuangUtil, UploadUtil or another helper first and only then start the work, so
 * the listener is in place when the result arrives. Static fields keep state shared across calls:
 * the torch flag, the session storage map, the event listener registry keyed by eventId, and the
 * single audio player.
 */
package com.landavio.demo.JsModule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.apkfuns.jsbridge.module.JBArray;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CleanUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.iceteck.silicompressorr.SiliCompressor;
import com.identitycheck.IdentityCheck;
import com.landavio.R;
import com.landavio.demo.Utils.CommonUtil;
import com.landavio.demo.Utils.ImagePickerUtil;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.LocationUtil;
import com.landavio.demo.Utils.MobShareUtil;
import com.landavio.demo.Utils.QRCodeUtil;
import com.landavio.demo.Utils.StatusBarUtil;
import com.landavio.demo.Utils.SystemShareUtil;
import com.landavio.demo.Utils.UploadUtil;
import com.landavio.demo.activity.WebViewActivity;
import com.lzy.okgo.model.HttpHeaders;
import com.pingplusplus.android.Pingpp;
import com.previewlibrary.GPreviewActivity;
import com.skl.permissionlib.PermissionUtil;
import com.zlw.main.recorderlib.RecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H5调用的原生模块，JS中为 JsBridge.module.方法名(options)
 */
public class JsBridgeModule extends JsModule {

    @Override
    public String getModuleName() {
        // Changing this returned string changes the namespace that every page script calls
        // through.
        return "module";
    }

    @JSBridgeMethod
    public void getClipboard(JBMap data) {
        // Reads the clipboard synchronously and answers in the same call; there is no error path.
        JsBridgeTools.callSuccessHandlerResutl(data, KuangUtil.getClipeBoardContent());
    }

    @JSBridgeMethod
    public void setClipboard(JBMap data) {
        // A missing "text" key passes null on to KuangUtil, and the reply is "ok" whatever the
        // setter does.
        KuangUtil.setClipeBoardContent(data.getString("text"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {color: "#ffffff", brightness: "light-content"(白字) | 其他(黑字)} */
    @JSBridgeMethod
    public void setStatusBar(JBMap data) {
        try {
            // A missing brightness becomes an empty string, so the call still reaches the branch
            // for any other value.
            String brightness = data.getString("brightness");
            StatusBarUtil.setStatusBarColor(data.getString("color"), brightness == null ? "" : brightness);
            JsBridgeTools.callSuccessHandlerResutl(data, "ok");
        } catch (Exception e) {
            // Any exception thrown while reading the options or setting the colour becomes an
            // error reply carrying the exception's text.
            JsBridgeTools.callErrorHandlerResutl(data, String.valueOf(e));
        }
    }

    @JSBridgeMethod
    public void themeColor(JBMap data) {
        // Alias that takes the same color and brightness options as setStatusBar.
        setStatusBar(data);
    }

    /** {brightness: 0~1} */
    @JSBridgeMethod
    public void setBrightness(JBMap data) {
        try {
            // The value is passed on without clamping or range checks here.
            KuangUtil.setBrightness(data.getDouble("brightness"));
            JsBridgeTools.callSuccessHandlerResutl(data, "ok");
        } catch (Exception e) {
            JsBridgeTools.callErrorHandlerResutl(data, String.valueOf(e));
        }
    }

    @JSBridgeMethod
    public void vibrator(JBMap data) {
        KuangUtil.vibrator();
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    @JSBridgeMethod
    public void isWechatInstalled(JBMap data) {
        // Answers with the boolean result of the installed-app check, not a string.
        JsBridgeTools.callSuccessHandlerResutl(data, KuangUtil.checkThirdInstalled("wechat"));
    }

    @JSBridgeMethod
    public void checkPushPermission(JBMap data) {
        // Reports as a boolean whether notifications are enabled for this app at system level.
        JsBridgeTools.callSuccessHandlerResutl(data, NotificationUtils.areNotificationsEnabled());
    }

    @JSBridgeMethod
    public void jumpToAppSystemSettings(JBMap data) {
        AppUtils.launchAppDetailsSettings();
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    @JSBridgeMethod
    public void jumpToSystemSettings(JBMap data) {
        // startActivity returns false when the settings intent cannot be started, and that case
        // becomes the "no settings" error.
        if (ActivityUtils.startActivity(new Intent(Settings.ACTION_SETTINGS))) {
            JsBridgeTools.callSuccessHandlerResutl(data, "ok");
        } else {
            JsBridgeTools.callErrorHandlerResutl(data, "no settings");
        }
    }

    /** WebView 外边距 {top, left, right, bottom}，单位 dp */
    @JSBridgeMethod
    public void webViewMargin(JBMap data) {
        // Relies on the static WebViewActivity.instance, so that activity must exist; the
        // webview's parent must use MarginLayoutParams, or the cast below throws.
        View webView = WebViewActivity.instance.findViewById(R.id.webview);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        // Each side is read as a double, cast to float and converted from dp to pixels, e.g. top
        // 20 on a screen of density 3 becomes 60 px.
        params.setMargins(SizeUtils.dp2px((float) data.getDouble("left")), SizeUtils.dp2px((float) data.getDouble("top")),
                SizeUtils.dp2px((float) data.getDouble("right")), SizeUtils.dp2px((float) data.getDouble("bottom")));
        // Setting the params back triggers a new layout, which is what makes the new margins take
        // effect.
        webView.setLayoutParams(params);
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /**
     * Only this module's own toggles update this flag; the camera's actual torch state is never
     * read back.
     */
    private static boolean torchOn;

    /** 手电筒开关切换，success 回调开关后的状态 */
    @JSBridgeMethod
    public void toggleTorch(JBMap data) {
        try {
            CameraManager manager = (CameraManager) Utils.getApp().getSystemService(Context.CAMERA_SERVICE);
            // Uses the first id in the camera list and asks for the opposite of the stored state;
            // the flag flips only after this call returns, so a thrown exception leaves it
            // unchanged.
            manager.setTorchMode(manager.getCameraIdList()[0], !torchOn);
            torchOn = !torchOn;
            JsBridgeTools.callSuccessHandlerResutl(data, torchOn);
        } catch (Exception e) {
            JsBridgeTools.callErrorHandlerResutl(data, String.valueOf(e));
        }
    }

    @JSBridgeMethod
    public void openVconsole(JBMap data) {
        // Injects the debugging console into the WebView before replying.
        JsBridgeTools.injectVconsoleToWebView();
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** kuang.test(data, func)：原样回给页面 */
    @JSBridgeMethod
    public void test(JBMap data) {
        // Reads the raw "options" value from the full map so its type can be checked: objects,
        // booleans and numbers keep their type, and anything else is sent back as text.
        Object options = data.toMap().get("options");
        if (options instanceof Map) {
            JsBridgeTools.callSuccessHandlerResutl(data, (Map) options);
        } else if (options instanceof Boolean) {
            JsBridgeTools.callSuccessHandlerResutl(data, (boolean) options);
        } else if (options instanceof Double) {
            // 数字读成了 Double，整数不带 .0 回去
            double number = (Double) options;
            JBCallback success = data.getCallback("success");
            // For example, 3.0 is sent back as the long 3 while 2.5 stays a double; the callback
            // is applied only if the page supplied a success function.
            if (success != null) success.apply(number == (long) number ? (Object) (long) number : number);
        } else {
            // Strings, arrays and a missing value all land here; a missing value is echoed as the
            // text "null".
            JsBridgeTools.callSuccessHandlerResutl(data, String.valueOf(options));
        }
    }

    /** 页面的配置写到 window.kuang 上 */
    @JSBridgeMethod
    public void config(JBMap data) {
        // The bridge's own eventId and eventName keys are dropped so that only the page's settings
        // become properties.
        Map<String, Object> values = data.toMap();
        values.remove("eventId");
        values.remove("eventName");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // injectPropertyToWebView 把字符串原样写成JS，这里转成带引号的JSON
            if (entry.getValue() instanceof String) entry.setValue(new JsonPrimitive((String) entry.getValue()));
        }
        JsBridgeTools.injectPropertyToWebView(values);
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {key, data} */
    @JSBridgeMethod
    public void setStorage(JBMap data) {
        // Stores the raw "data" value, of any type, under the key through KuangUtil; getStorage
        // reads it back.
        KuangUtil.setStorage(data.getString("key"), data.toMap().get("data"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {key}，success 回调 {value} */
    @JSBridgeMethod
    public void getStorage(JBMap data) {
        // The stored object sits under "value" in the returned map; a String is re-encoded with
        // Gson so that storageResult parses it back as a JSON string, e.g. abc becomes "abc" and
        // returns as abc, while other values go through toString.
        Object value = KuangUtil.getStorage(data.getString("key")).get("value");
        storageResult(data, value instanceof String ? GsonUtils.toJson(value) : value == null ? null : value.toString());
    }

    @JSBridgeMethod
    public void clearStorage(JBMap data) {
        KuangUtil.clearStorage(data.getString("key"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** 本地缓存，应用重启后仍在：{key, data} */
    @JSBridgeMethod
    public void setLocalStorage(JBMap data) {
        // A named SharedPreferences file keeps values across restarts; data is stored as its Gson
        // JSON text, so any JSON type comes back intact through getLocalStorage.
        SPUtils.getInstance("localStorage").put(data.getString("key"), GsonUtils.toJson(data.toMap().get("data")));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    @JSBridgeMethod
    public void getLocalStorage(JBMap data) {
        // A missing key gives null, which storageResult turns into {value: null}.
        storageResult(data, SPUtils.getInstance("localStorage").getString(data.getString("key"), null));
    }

    @JSBridgeMethod
    public void removeLocalStorage(JBMap data) {
        SPUtils.getInstance("localStorage").remove(data.getString("key"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** 会话缓存，应用运行期间有效 */
    private static final Map<String, String> sessionStorage = new HashMap<>();

    @JSBridgeMethod
    public void setSessionStorage(JBMap data) {
        // Uses the same JSON-text encoding as local storage, but the values live in a static map
        // that lasts only as long as the process.
        sessionStorage.put(data.getString("key"), GsonUtils.toJson(data.toMap().get("data")));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    @JSBridgeMethod
    public void getSessionStorage(JBMap data) {
        storageResult(data, sessionStorage.get(data.getString("key")));
    }

    @JSBridgeMethod
    public void removeSessionStorage(JBMap data) {
        sessionStorage.remove(data.getString("key"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /**
     * Wraps the stored JSON text as {value: parsed JSON}, so the page gets the original object
     * rather than a string, and null becomes a JSON null; parseString throws on text it cannot
     * read, and nothing here catches that.
     */
    private static void storageResult(JBMap data, String json) {
        JsonObject result = new JsonObject();
        result.add("value", json == null ? JsonNull.INSTANCE : JsonParser.parseString(json));
        JsBridgeTools.callSuccessHandlerResutl(data, result);
    }

    /** success 回调 {size: 缓存字节数} */
    @JSBridgeMethod
    public void cacheSize(JBMap data) {
        JsonObject result = new JsonObject();
        // getLength on a directory adds up the bytes of the files under the internal cache
        // directory, e.g. 2 MB gives size 2097152.
        result.addProperty("size", FileUtils.getLength(Utils.getApp().getCacheDir()));
        JsBridgeTools.callSuccessHandlerResutl(data, result);
    }

    @JSBridgeMethod
    public void clearCache(JBMap data) {
        // Clears only the internal cache directory, which is the same directory cacheSize
        // measures.
        CleanUtils.cleanInternalCache();
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** eventId -> addEventListener 的页面对象 {options: {type}, success, eventId} */
    private static final Map<String, JBMap> eventListeners = new HashMap<>();

    /** kuang.addEventListener({type: network | appState | pageState | back}, func)，事件经 callHandlerResutl 回调 func */
    @JSBridgeMethod
    public void addEventListener(JBMap data) {
        // The type comes from options.type; a missing options object gives null, which falls
        // through to the unknown-event branch.
        String type = eventType(data);
        if ("network".equals(type) || "appState".equals(type)) {
            // 网络监听已由启动页 KuangUtil.addNetworkListener() 注册，与前后台监听共用 KuangUtil 的回调
            KuangUtil.setListener(map -> fireEvent(map.containsKey("appState") ? "appState" : "network", map));
            // The app-state observer is added only for the first appState listener; this check
            // runs before the current listener is stored below, so it sees only earlier ones.
            if ("appState".equals(type) && !hasEventListener(type)) KuangUtil.addAppStatusChangedListener(type);
        } else if ("pageState".equals(type)) {
            // Each pageState registration replaces the single page-state callback, which wraps the
            // new state as {pageState: state}.
            KuangUtil.setPageStateChangeListener(state -> fireEvent(type, Collections.singletonMap("pageState", state)));
        } else if ("back".equals(type)) {
            // After the back listener is set, JsBridgeTools.canGoBack is called, the same call
            // setWebNotGoBack makes when notGoBack is false; back messages arrive as {msg: msg}.
            JsBridgeTools.setListener(msg -> fireEvent(type, Collections.singletonMap("msg", msg)));
            JsBridgeTools.canGoBack();
        } else {
            // Unknown types get an error and are not stored, so they never receive events.
            JsBridgeTools.callErrorHandlerResutl(data, "unknown event: " + type);
            return;
        }
        // The whole call map is kept so that later events can be answered through its success
        // handler; a repeated eventId replaces the earlier entry.
        eventListeners.put(data.getString("eventId"), data);
    }

    /** kuang.removeEventListener({eventId}, func) */
    @JSBridgeMethod
    public void removeEventListener(JBMap data) {
        // The eventId to remove is read from options; a missing options object and an unknown id
        // both end in "no such listener".
        JBMap options = data.getJBMap("options");
        JBMap listener = options == null ? null : eventListeners.remove(options.getString("eventId"));
        if (listener == null) {
            JsBridgeTools.callErrorHandlerResutl(data, "no such listener");
            return;
        }
        // The app-state observer is removed only when the last appState listener is gone; the
        // network, pageState and back callbacks stay installed, and fireEvent then finds no
        // listener to call.
        if ("appState".equals(eventType(listener)) && !hasEventListener("appState")) {
            KuangUtil.removeAppStatusChangedListener("appState");
        }
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /**
     * Returns options.type from a call map, or null when options is absent.
     */
    private static String eventType(JBMap data) {
        JBMap options = data.getJBMap("options");
        return options == null ? null : options.getString("type");
    }

    private static boolean hasEventListener(String type) {
        for (JBMap listener : eventListeners.values()) {
            if (type.equals(eventType(listener))) return true;
        }
        return false;
    }

    /**
     * Iterates over a copy of the entries, so a handler that adds or removes listeners does not
     * disturb the loop; every listener of the type is answered through its own success handler and
     * stays registered for later events.
     */
    private static void fireEvent(String type, Map result) {
        for (Map.Entry<String, JBMap> entry : new ArrayList<>(eventListeners.entrySet())) {
            if (type.equals(eventType(entry.getValue()))) JsBridgeTools.callHandlerResutl("success", entry.getValue(), result);
        }
    }

    /** {url} */
    @JSBridgeMethod
    public void openWebView(JBMap data) {
        // The new WebViewActivity is started from whichever activity is on top, and "ok" is sent
        // right after the start call, not once the page has loaded.
        ActivityUtils.getTopActivity().startActivity(webViewIntent(data));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {url, title, navigationBarColor, titleColor} */
    @JSBridgeMethod
    public void openNavigationWebView(JBMap data) {
        // Adds the title-bar extras on top of the plain intent; any key the page left out is put
        // as a null extra.
        ActivityUtils.getTopActivity().startActivity(webViewIntent(data).putExtra("hasTitle", true)
                .putExtra("title", data.getString("title"))
                .putExtra("navigationBarColor", data.getString("navigationBarColor"))
                .putExtra("titleColor", data.getString("titleColor")));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    private static Intent webViewIntent(JBMap data) {
        // isNew is set to true for every page opened from the bridge; url is null if the page left
        // it out.
        return new Intent(ActivityUtils.getTopActivity(), WebViewActivity.class)
                .putExtra("url", data.getString("url"))
                .putExtra("isNew", true);
    }

    @JSBridgeMethod
    public void closeWebView(JBMap data) {
        // The reply goes out before closing, while the page that asked can still receive it.
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
        WebViewActivity.closeWebView();
    }

    /** {notGoBack: true(默认，移除返回键监听) | false(返回键回上一页)} */
    @JSBridgeMethod
    public void setWebNotGoBack(JBMap data) {
        // A missing notGoBack counts as true, so a call with {} removes the back-key listener.
        if (!data.hasKey("notGoBack") || data.getBoolean("notGoBack")) {
            JsBridgeTools.removeGobackListener();
        } else {
            JsBridgeTools.canGoBack();
        }
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** kuang.openLink({url} 或 url, func)：系统浏览器打开 */
    @JSBridgeMethod
    public void openLink(JBMap data) {
        JBMap options = data.getJBMap("options");
        // Accepts either {url: ...} as options or a bare string; when options is not an object,
        // getString("options") reads the value as text.
        KuangUtil.openLink(options != null ? options.getString("url") : data.getString("options"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {type: "image"(默认)|"video"|"all", count: 最多几个(默认9), original: 显示原图按钮, base64: 带图片数据} */
    @JSBridgeMethod
    public void pickMedia(JBMap data) {
        // count defaults to 9, and any count above 1 turns on multiple selection, e.g. count 1
        // gives a single-choice picker.
        int count = data.hasKey("count") ? data.getInt("count") : 9;
        boolean original = data.getBoolean("original");
        // The result listener is installed before the picker opens, so it is in place when the
        // selection comes back through WebViewActivity.
        listenMediaResult(data);
        String type = data.getString("type");
        if ("video".equals(type)) {
            // The video picker receives only the count; the multi-select and original flags are
            // not passed on for video.
            ImagePickerUtil.showVideoPicker(1, count);
        } else if ("all".equals(type)) {
            ImagePickerUtil.showAllPicker(1, count, count > 1, original);
        } else {
            ImagePickerUtil.showImagePicker(1, count, count > 1, original);
        }
    }

    /** {type: "image"(默认)|"video", maxDuration: 录像秒数, base64} */
    @JSBridgeMethod
    public void openCamera(JBMap data) {
        listenMediaResult(data);
        // Any type other than "video", including no type at all, opens the photo camera; the
        // duration-limited video camera is used only when maxDuration is positive.
        if (!"video".equals(data.getString("type"))) {
            ImagePickerUtil.openCamera(0);
        } else if (data.getInt("maxDuration") > 0) {
            ImagePickerUtil.openCameraForVideo(data.getInt("maxDuration"));
        } else {
            ImagePickerUtil.openCamera(1);
        }
    }

    /** 选择/拍摄的结果(PictureConfig.CHOOSE_REQUEST)经 WebViewActivity 回到页面: [{path, mime, filename, ...}] */
    private static void listenMediaResult(final JBMap data) {
        // base64 is captured now because the listener runs later, when WebViewActivity delivers
        // the selection.
        final boolean base64 = data.getBoolean("base64");
        WebViewActivity.setListener((map, selectList) -> {
            List list = CommonUtil.selectedFinishHandler(base64, selectList);
            // A null result from selectedFinishHandler is treated as a cancelled selection;
            // complete is sent after either outcome.
            if (list == null) {
                JsBridgeTools.callErrorHandlerResutl(data, "取消选择");
            } else {
                JsBridgeTools.callSuccessHandlerResutl(data, list);
            }
            JsBridgeTools.callCompleteHandlerResutl(data, "complete");
        });
    }

    /** {urls: [图片链接], index: 从第几张开始} */
    @JSBridgeMethod
    public void imageBrowser(JBMap data) {
        // A missing urls array gives an empty list, which is rejected before the preview opens.
        ArrayList<String> urls = stringList(data.getJBArray("urls"));
        if (urls.isEmpty()) {
            JsBridgeTools.callErrorHandlerResutl(data, "urls is empty");
            return;
        }
        // index sets the picture the preview starts at; its range is not checked here.
        GPreviewActivity.start(ActivityUtils.getTopActivity(), urls, data.getInt("index"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {urls: [图片链接或本地路径]} */
    @JSBridgeMethod
    public void saveToAlbum(JBMap data) {
        ArrayList<String> urls = stringList(data.getJBArray("urls"));
        if (urls.isEmpty()) {
            JsBridgeTools.callErrorHandlerResutl(data, "urls is empty");
            return;
        }
        // 文件名带时间戳，同名图片不互相覆盖
        KuangUtil.savePhoto(urls, true, map -> {
            // Success depends on the exact message text "保存完成" in the result map; any other
            // message goes to fail.
            if ("保存完成".equals(map.get("msg"))) {
                JsBridgeTools.callSuccessHandlerResutl(data, map);
            } else {
                JsBridgeTools.callErrorHandlerResutl(data, map);
            }
            JsBridgeTools.callCompleteHandlerResutl(data, "complete");
        });
    }

    /**
     * Converts a JBArray to strings in order; a null array gives an empty list instead of
     * throwing.
     */
    private static ArrayList<String> stringList(JBArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** {path, quality: 0-100(默认80)} 压成 JPEG */
    @JSBridgeMethod
    public void compressImage(JBMap data) {
        final String path = data.getString("path");
        // quality defaults to 80, e.g. {path: p} compresses at 80 and {path: p, quality: 50} at
        // 50.
        final int quality = data.hasKey("quality") ? data.getInt("quality") : 80;
        // Compression runs on a new background thread, so fileAnswer sends its reply from that
        // thread.
        new Thread(() -> {
            // Each output file is named with a millisecond timestamp in the internal cache, so
            // repeated calls write separate files.
            File file = new File(PathUtils.getInternalAppCachePath(), "compress_" + System.currentTimeMillis() + ".jpg");
            // A missing path skips compression and gives null, which fileAnswer reports as 压缩失败.
            String result = path == null ? null
                    : SiliCompressor.with(ActivityUtils.getTopActivity()).compress(path, quality, file);
            fileAnswer(data, result, "压缩失败");
        }).start();
    }

    /** {path} 视频压缩(替身：原样复制) */
    @JSBridgeMethod
    public void compressVideo(JBMap data) {
        final String path = data.getString("path");
        new Thread(() -> {
            // compressVideo writes into the internal cache directory; its returned path, or null,
            // goes through the same reply as images.
            String result = path == null ? null
                    : SiliCompressor.with(ActivityUtils.getTopActivity()).compressVideo(path, PathUtils.getInternalAppCachePath());
            fileAnswer(data, result, "压缩失败");
        }).start();
    }

    /** 截取当前页面，回 {path} */
    @JSBridgeMethod
    public void screenshot(JBMap data) {
        // The listener must be set before screenShot is called, because the path comes back
        // through it; a null path is reported as 截图失败.
        WebViewActivity.setResultListener(path -> fileAnswer(data, path, "截图失败"));
        WebViewActivity.screenShot();
    }

    /** 系统文件选择器，结果(1009)由 WebViewActivity 转为路径后回 {path} */
    @JSBridgeMethod
    public void pickFile(JBMap data) {
        WebViewActivity.setResultListener(path -> fileAnswer(data, path, "选择文件失败"));
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        // Started from the static WebViewActivity.instance, so the result comes back to that
        // activity.
        WebViewActivity.instance.startActivityForResult(Intent.createChooser(intent, "选择文件"), 1009);
    }

    /**
     * Common reply for calls that produce files: a null path means failure with the given message,
     * otherwise the reply is {path, size}, where File.length gives 0 for a missing file; complete
     * is sent in both cases.
     */
    private static void fileAnswer(JBMap data, String path, String error) {
        if (path == null) {
            JsBridgeTools.callErrorHandlerResutl(data, error);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("path", path);
            map.put("size", new File(path).length());
            JsBridgeTools.callSuccessHandlerResutl(data, map);
        }
        JsBridgeTools.callCompleteHandlerResutl(data, "complete");
    }

    /** {path} 交给系统里能打开此类文件的应用 */
    @JSBridgeMethod
    public void openFile(JBMap data) {
        String path = data.getString("path");
        openWith(data, MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(path).toLowerCase()));
    }

    /** {path} 交给系统的视频播放器 */
    @JSBridgeMethod
    public void openVideo(JBMap data) {
        openWith(data, "video/*");
    }

    private static void openWith(JBMap data, String mime) {
        String path = data.getString("path");
        if (path == null || path.isEmpty()) {
            JsBridgeTools.callErrorHandlerResutl(data, "path is empty");
            return;
        }
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read a content URI passed in this
        // intent.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = ActivityUtils.getTopActivity();
        // A null from resolveActivity means no installed app handles this URI and type, so an
        // error is sent instead of letting startActivity throw.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            JsBridgeTools.callErrorHandlerResutl(data, "没有可以打开此文件的应用");
            return;
        }
        activity.startActivity(intent);
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {url, path, header: {}, formData: {}} 文件以 base64 放在 JSON 里上传 */
    @JSBridgeMethod
    public void uploadFile(JBMap data) {
        // headers and formData are null when the page leaves them out; results and progress come
        // back through uploadListener.
        UploadUtil.uploadFile(data.getString("url"), data.getString("path"), headers(data), formData(data), uploadListener(data));
    }

    /** {url, path, header: {}, formData: {}} multipart 表单上传 */
    @JSBridgeMethod
    public void uploadFileWithFormData(JBMap data) {
        UploadUtil.uploadMediaFileWithFormData(data.getString("url"), data.getString("path"), headers(data),
                formData(data), uploadListener(data));
    }

    /** {token, path, key} 七牛云上传 */
    @JSBridgeMethod
    public void uploadMedia(JBMap data) {
        UploadUtil.uploadQiNiu(data.getString("token"), data.getString("path"), data.getString("key"), uploadListener(data));
    }

    /** {url} 下载到应用的下载目录，apk 下载完去安装 */
    @JSBridgeMethod
    public void download(JBMap data) {
        UploadUtil.downloadUpdate(data.getString("url"), uploadListener(data));
    }

    /** {url, fileName: 不带后缀} 下载到下载目录，apk 下载完去安装 */
    @JSBridgeMethod
    public void downloadWithFileName(JBMap data) {
        UploadUtil.downloadWithFileName(data.getString("url"), data.getString("fileName"), uploadListener(data));
    }

    /**
     * Copies each header into OkGo HttpHeaders as a string; a missing header object gives null
     * rather than empty headers.
     */
    private static HttpHeaders headers(JBMap data) {
        JBMap header = data.getJBMap("header");
        if (header == null) return null;
        HttpHeaders headers = new HttpHeaders();
        for (String key : header.keySet()) {
            headers.put(key, header.getString(key));
        }
        return headers;
    }

    private static String formData(JBMap data) {
        JBMap formData = data.getJBMap("formData");
        // Form fields reach UploadUtil as one JSON text, e.g. {name: "x"} becomes {"name":"x"}.
        return formData == null ? null : GsonUtils.toJson(formData.toMap());
    }

    /** UploadUtil 的结果：带 error 的回 fail，其余(服务器的回复)回 success；进度回 progress */
    private static UploadUtil.onListener uploadListener(final JBMap data) {
        return new UploadUtil.onListener() {
            @Override
            public void OnListener(String result) {
                JsonElement json = null;
                try {
                    json = JsonParser.parseString(result);
                } catch (RuntimeException e) {
                    // 不是 JSON，原样回给页面
                }
                // For example, {"error":"timeout"} goes to fail and {"url":"..."} to success,
                // while a JSON array or plain text goes to success as the original string.
                if (json != null && json.isJsonObject() && json.getAsJsonObject().has("error")) {
                    JsBridgeTools.callErrorHandlerResutl(data, json.getAsJsonObject());
                } else if (json != null && json.isJsonObject()) {
                    JsBridgeTools.callSuccessHandlerResutl(data, json.getAsJsonObject());
                } else {
                    JsBridgeTools.callSuccessHandlerResutl(data, result);
                }
                // complete follows every final result, but never a progress update.
                JsBridgeTools.callCompleteHandlerResutl(data, "complete");
            }

            @Override
            public void OnProgress(Map progressMap) {
                JsBridgeTools.callProgressHandlerResutl(data, progressMap);
            }
        };
    }

    /** 分享与登录结果回调给JS */
    private static MobShareUtil mobShare(final JBMap data) {
        // A new MobShareUtil is created for each call and bound to this call's handlers.
        MobShareUtil util = new MobShareUtil();
        util.setListener(new MobShareUtil.onListener() {
            @Override
            public void OnSuccessListener(Map map) {
                JsBridgeTools.callSuccessHandlerResutl(data, map);
            }

            @Override
            public void OnErrorListener(Map map) {
                JsBridgeTools.callErrorHandlerResutl(data, map);
            }
        });
        return util;
    }

    private static Map<String, Object> shareData(JBMap data, String type) {
        Map<String, Object> map = data.toMap();
        // Defaults are target "Wechat" and type "auto" unless the page sets them; a non-null type
        // argument overrides the page's type, so shareToMiniProgram always sends miniprogram.
        if (!map.containsKey("target")) map.put("target", "Wechat");
        if (type != null) map.put("type", type);
        if (!map.containsKey("type")) map.put("type", "auto");
        return map;
    }

    @JSBridgeMethod
    public void shareToWeChat(JBMap data) {
        mobShare(data).share(shareData(data, null));
    }

    @JSBridgeMethod
    public void shareToMiniProgram(JBMap data) {
        mobShare(data).share(shareData(data, "miniprogram"));
    }

    @JSBridgeMethod
    public void wxLogin(JBMap data) {
        // Login results come back through the same success and error handlers that sharing uses.
        mobShare(data).login("Wechat", true);
    }

    @JSBridgeMethod
    public void cancelAuthorize(JBMap data) {
        mobShare(data).wxLogout("Wechat");
        // The success reply is sent without waiting for any outcome from wxLogout.
        JsBridgeTools.callSuccessHandlerResutl(data, "取消授权成功");
    }

    /** 微信已安装时打开小程序的链接(URL Scheme) */
    @JSBridgeMethod
    public void openWXMini(JBMap data) {
        // The link is opened only when the installed check passes; otherwise the error text names
        // the missing app.
        if (KuangUtil.checkThirdInstalled("wechat")) {
            KuangUtil.openLink(data.getString("link"));
            JsBridgeTools.callSuccessHandlerResutl(data, "打开成功");
        } else {
            JsBridgeTools.callErrorHandlerResutl(data, "wechat: 没有找到此应用");
        }
    }

    @JSBridgeMethod
    public void shareToSystem(final JBMap data) {
        // Only a success handler is wired; the share result map is passed on as it is.
        SystemShareUtil.setListener(map -> JsBridgeTools.callSuccessHandlerResutl(data, map));
        SystemShareUtil.share(data.toMap());
    }

    /** 支付结果经WebViewActivity的REQUEST_CODE_PAYMENT回来 */
    private static void pay(final JBMap data) {
        // Registered before createPayment so that the activity result can reach it; only the exact
        // text "success" counts as paid, and any other result string goes to fail.
        WebViewActivity.setResultListener(result -> {
            if ("success".equals(result)) {
                JsBridgeTools.callSuccessHandlerResutl(data, result);
            } else {
                JsBridgeTools.callErrorHandlerResutl(data, result);
            }
        });
        Pingpp.createPayment(ActivityUtils.getTopActivity(), data.getString("charge"));
    }

    @JSBridgeMethod
    public void wxPay(JBMap data) {
        // wxPay and weChatPay run the same payment call under two names.
        pay(data);
    }

    @JSBridgeMethod
    public void weChatPay(JBMap data) {
        pay(data);
    }

    @JSBridgeMethod
    public void getCurrentPosition(final JBMap data) {
        // The listener is set first, then the location request starts; the result map is sent as
        // success.
        LocationUtil.setListener(map -> JsBridgeTools.callSuccessHandlerResutl(data, map));
        LocationUtil.initLocationOption();
    }

    @JSBridgeMethod
    public void openMap(JBMap data) {
        Map map = KuangUtil.openMap(data);
        // KuangUtil.openMap signals failure with a "fail" entry, whose value is cast to String for
        // the error reply.
        if (map.containsKey("fail")) {
            JsBridgeTools.callErrorHandlerResutl(data, (String) map.get("fail"));
        } else {
            JsBridgeTools.callSuccessHandlerResutl(data, map);
        }
    }

    @JSBridgeMethod
    public void scanQRCode(JBMap data) {
        // QRCodeUtil receives the whole call map and answers the page itself.
        QRCodeUtil.JsScanQRCode(data);
    }

    /** 录音状态(recording/pause/stop/failed)经WebViewActivity.initRecordEvent回调给JS */
    private static void recordState(final JBMap data) {
        // Each record call registers the listener again, so the next state reported reaches the
        // page call that caused it; "failed" goes to fail and other states go to success.
        WebViewActivity.setResultListener(result -> {
            if ("failed".equals(result)) {
                JsBridgeTools.callErrorHandlerResutl(data, result);
            } else {
                JsBridgeTools.callSuccessHandlerResutl(data, result);
            }
        });
    }

    @JSBridgeMethod
    public void recordAudio(JBMap data) {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        // Without the permission, the request dialog is shown and the call fails at once; the page
        // has to call recordAudio again after the user grants it.
        if (!PermissionUtils.isGranted(perms)) {
            PermissionUtil.builder(ActivityUtils.getTopActivity()).addPerName("录音需要您授权").addPermissions(perms).execute();
            JsBridgeTools.callErrorHandlerResutl(data, "没有权限");
            return;
        }
        // The state listener is set before start, so the first recording state is caught.
        recordState(data);
        RecordManager.getInstance().start();
    }

    @JSBridgeMethod
    public void pauseRecordAudio(JBMap data) {
        recordState(data);
        RecordManager.getInstance().pause();
    }

    @JSBridgeMethod
    public void resumeRecordAudio(JBMap data) {
        recordState(data);
        RecordManager.getInstance().resume();
    }

    @JSBridgeMethod
    public void stopRecordAudio(JBMap data) {
        recordState(data);
        RecordManager.getInstance().stop();
    }

    private static MediaPlayer audioPlayer;

    @JSBridgeMethod
    public void playAudio(final JBMap data) {
        // Any earlier player is released first, so only one audio plays at a time and the old
        // handlers no longer fire.
        releaseAudioPlayer();
        audioPlayer = new MediaPlayer();
        // prepareAsync reports back here; playback starts and "play" is sent only once preparation
        // has finished.
        audioPlayer.setOnPreparedListener(mp -> {
            mp.start();
            JsBridgeTools.callSuccessHandlerResutl(data, "play");
        });
        // complete is sent when playback reaches the end, not when it is stopped.
        audioPlayer.setOnCompletionListener(mp -> JsBridgeTools.callCompleteHandlerResutl(data, "complete"));
        try {
            audioPlayer.setDataSource(data.getString("path"));
            audioPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync releases the new player and reports the
            // exception text.
            releaseAudioPlayer();
            JsBridgeTools.callErrorHandlerResutl(data, e.toString());
        }
    }

    @JSBridgeMethod
    public void pauseAudioPlay(JBMap data) {
        // Pauses only while something is playing; a player that is already paused, or no player at
        // all, gets the error.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            JsBridgeTools.callSuccessHandlerResutl(data, "pause");
        } else {
            JsBridgeTools.callErrorHandlerResutl(data, "没有正在播放的音频");
        }
    }

    @JSBridgeMethod
    public void resumeAudioPlay(JBMap data) {
        // Starts any existing player that is not playing, which covers a paused player and also
        // one that reached the end.
        if (audioPlayer != null && !audioPlayer.isPlaying()) {
            audioPlayer.start();
            JsBridgeTools.callSuccessHandlerResutl(data, "play");
        } else {
            JsBridgeTools.callErrorHandlerResutl(data, "没有暂停的音频");
        }
    }

    @JSBridgeMethod
    public void stopAudioPlay(JBMap data) {
        // Stopping releases the player entirely, so a later resume reports no paused audio; the
        // reply is sent even if nothing was playing.
        releaseAudioPlayer();
        JsBridgeTools.callSuccessHandlerResutl(data, "stop");
    }

    private static void releaseAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @JSBridgeMethod
    public void deleteAudioFile(JBMap data) {
        // Deletes whatever path the page gives and reports the boolean result of FileUtils.delete.
        if (FileUtils.delete(data.getString("path"))) {
            JsBridgeTools.callSuccessHandlerResutl(data, "删除成功");
        } else {
            JsBridgeTools.callErrorHandlerResutl(data, "删除失败");
        }
    }

    @JSBridgeMethod
    public void setNotificationTag(JBMap data) {
        // Each tag element is converted with String.valueOf and set one at a time in array order.
        for (Object tag : data.getJBArray("tags").toList()) {
            KuangUtil.setNotificationTag(String.valueOf(tag));
        }
        JsBridgeTools.callSuccessHandlerResutl(data, "设置成功");
    }

    @JSBridgeMethod
    public void deleteNotificationTag(JBMap data) {
        for (Object tag : data.getJBArray("tags").toList()) {
            KuangUtil.deleteNotificationTag(String.valueOf(tag));
        }
        JsBridgeTools.callSuccessHandlerResutl(data, "删除成功");
    }

    @JSBridgeMethod
    public void unregisterPush(JBMap data) {
        KuangUtil.unregisterPush();
        JsBridgeTools.callSuccessHandlerResutl(data, "注销成功");
    }

    @JSBridgeMethod
    public void huiyanAuth(final JBMap data) {
        // The full call map goes to IdentityCheck.verify; the verified flag picks success or fail,
        // and msg is sent in either case.
        IdentityCheck.verify(data.toMap(), (verified, msg) -> {
            if (verified) {
                JsBridgeTools.callSuccessHandlerResutl(data, msg);
            } else {
                JsBridgeTools.callErrorHandlerResutl(data, msg);
            }
        });
    }
}
