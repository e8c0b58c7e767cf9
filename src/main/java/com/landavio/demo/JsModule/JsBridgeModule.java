package com.landavio.demo.JsModule;

import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
// imports: device
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CleanUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.landavio.R;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.StatusBarUtil;
import com.landavio.demo.activity.WebViewActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
// imports: media
// imports: services

/**
 * H5调用的原生模块，JS中为 JsBridge.module.方法名(options)
 */
public class JsBridgeModule extends JsModule {

    @Override
    public String getModuleName() {
        return "module";
    }

    // ==== device, app, storage, events, pages ====

    @JSBridgeMethod
    public void getClipboard(JBMap data) {
        JsBridgeTools.callSuccessHandlerResutl(data, KuangUtil.getClipeBoardContent());
    }

    @JSBridgeMethod
    public void setClipboard(JBMap data) {
        KuangUtil.setClipeBoardContent(data.getString("text"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {color: "#ffffff", brightness: "light-content"(白字) | 其他(黑字)} */
    @JSBridgeMethod
    public void setStatusBar(JBMap data) {
        try {
            String brightness = data.getString("brightness");
            StatusBarUtil.setStatusBarColor(data.getString("color"), brightness == null ? "" : brightness);
            JsBridgeTools.callSuccessHandlerResutl(data, "ok");
        } catch (Exception e) {
            JsBridgeTools.callErrorHandlerResutl(data, String.valueOf(e));
        }
    }

    @JSBridgeMethod
    public void themeColor(JBMap data) {
        setStatusBar(data);
    }

    /** {brightness: 0~1} */
    @JSBridgeMethod
    public void setBrightness(JBMap data) {
        try {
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
        JsBridgeTools.callSuccessHandlerResutl(data, KuangUtil.checkThirdInstalled("wechat"));
    }

    @JSBridgeMethod
    public void checkPushPermission(JBMap data) {
        JsBridgeTools.callSuccessHandlerResutl(data, NotificationUtils.areNotificationsEnabled());
    }

    @JSBridgeMethod
    public void jumpToAppSystemSettings(JBMap data) {
        AppUtils.launchAppDetailsSettings();
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    @JSBridgeMethod
    public void jumpToSystemSettings(JBMap data) {
        if (ActivityUtils.startActivity(new Intent(Settings.ACTION_SETTINGS))) {
            JsBridgeTools.callSuccessHandlerResutl(data, "ok");
        } else {
            JsBridgeTools.callErrorHandlerResutl(data, "no settings");
        }
    }

    /** WebView 外边距 {top, left, right, bottom}，单位 dp */
    @JSBridgeMethod
    public void webViewMargin(JBMap data) {
        View webView = WebViewActivity.instance.findViewById(R.id.webview);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        params.setMargins(SizeUtils.dp2px((float) data.getDouble("left")), SizeUtils.dp2px((float) data.getDouble("top")),
                SizeUtils.dp2px((float) data.getDouble("right")), SizeUtils.dp2px((float) data.getDouble("bottom")));
        webView.setLayoutParams(params);
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    private static boolean torchOn;

    /** 手电筒开关切换，success 回调开关后的状态 */
    @JSBridgeMethod
    public void toggleTorch(JBMap data) {
        try {
            CameraManager manager = (CameraManager) Utils.getApp().getSystemService(Context.CAMERA_SERVICE);
            manager.setTorchMode(manager.getCameraIdList()[0], !torchOn);
            torchOn = !torchOn;
            JsBridgeTools.callSuccessHandlerResutl(data, torchOn);
        } catch (Exception e) {
            JsBridgeTools.callErrorHandlerResutl(data, String.valueOf(e));
        }
    }

    @JSBridgeMethod
    public void openVconsole(JBMap data) {
        JsBridgeTools.injectVconsoleToWebView();
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** kuang.test(data, func)：原样回给页面 */
    @JSBridgeMethod
    public void test(JBMap data) {
        Object options = data.toMap().get("options");
        if (options instanceof Map) {
            JsBridgeTools.callSuccessHandlerResutl(data, (Map) options);
        } else {
            JsBridgeTools.callSuccessHandlerResutl(data, String.valueOf(options));
        }
    }

    /** 页面的配置写到 window.kuang 上 */
    @JSBridgeMethod
    public void config(JBMap data) {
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
        KuangUtil.setStorage(data.getString("key"), data.toMap().get("data"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {key}，success 回调 {value} */
    @JSBridgeMethod
    public void getStorage(JBMap data) {
        Object value = KuangUtil.getStorage(data.getString("key")).get("value");
        storageResult(data, value == null ? null : value.toString());
    }

    @JSBridgeMethod
    public void clearStorage(JBMap data) {
        KuangUtil.clearStorage(data.getString("key"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** 本地缓存，应用重启后仍在：{key, data} */
    @JSBridgeMethod
    public void setLocalStorage(JBMap data) {
        SPUtils.getInstance("localStorage").put(data.getString("key"), GsonUtils.toJson(data.toMap().get("data")));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    @JSBridgeMethod
    public void getLocalStorage(JBMap data) {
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

    private static void storageResult(JBMap data, String json) {
        JsonObject result = new JsonObject();
        result.add("value", json == null ? JsonNull.INSTANCE : JsonParser.parseString(json));
        JsBridgeTools.callSuccessHandlerResutl(data, result);
    }

    /** success 回调 {size: 缓存字节数} */
    @JSBridgeMethod
    public void cacheSize(JBMap data) {
        JsonObject result = new JsonObject();
        result.addProperty("size", FileUtils.getLength(Utils.getApp().getCacheDir()));
        JsBridgeTools.callSuccessHandlerResutl(data, result);
    }

    @JSBridgeMethod
    public void clearCache(JBMap data) {
        CleanUtils.cleanInternalCache();
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** eventId -> addEventListener 的页面对象 {options: {type}, success, eventId} */
    private static final Map<String, JBMap> eventListeners = new HashMap<>();

    /** kuang.addEventListener({type: network | appState | pageState | back}, func)，事件经 callHandlerResutl 回调 func */
    @JSBridgeMethod
    public void addEventListener(JBMap data) {
        String type = eventType(data);
        if ("network".equals(type) || "appState".equals(type)) {
            // 网络监听已由启动页 KuangUtil.addNetworkListener() 注册，与前后台监听共用 KuangUtil 的回调
            KuangUtil.setListener(map -> fireEvent(map.containsKey("appState") ? "appState" : "network", map));
            if ("appState".equals(type) && !hasEventListener(type)) KuangUtil.addAppStatusChangedListener(type);
        } else if ("pageState".equals(type)) {
            KuangUtil.setPageStateChangeListener(state -> fireEvent(type, Collections.singletonMap("pageState", state)));
        } else if ("back".equals(type)) {
            JsBridgeTools.setListener(msg -> fireEvent(type, Collections.singletonMap("msg", msg)));
            JsBridgeTools.canGoBack();
        } else {
            JsBridgeTools.callErrorHandlerResutl(data, "unknown event: " + type);
            return;
        }
        eventListeners.put(data.getString("eventId"), data);
    }

    /** kuang.removeEventListener({eventId}, func) */
    @JSBridgeMethod
    public void removeEventListener(JBMap data) {
        JBMap options = data.getJBMap("options");
        JBMap listener = options == null ? null : eventListeners.remove(options.getString("eventId"));
        if (listener == null) {
            JsBridgeTools.callErrorHandlerResutl(data, "no such listener");
            return;
        }
        if ("appState".equals(eventType(listener)) && !hasEventListener("appState")) {
            KuangUtil.removeAppStatusChangedListener("appState");
        }
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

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

    private static void fireEvent(String type, Map result) {
        for (Map.Entry<String, JBMap> entry : new ArrayList<>(eventListeners.entrySet())) {
            if (type.equals(eventType(entry.getValue()))) JsBridgeTools.callHandlerResutl("success", entry.getValue(), result);
        }
    }

    /** {url} */
    @JSBridgeMethod
    public void openWebView(JBMap data) {
        ActivityUtils.getTopActivity().startActivity(webViewIntent(data));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    /** {url, title, navigationBarColor, titleColor} */
    @JSBridgeMethod
    public void openNavigationWebView(JBMap data) {
        ActivityUtils.getTopActivity().startActivity(webViewIntent(data).putExtra("hasTitle", true)
                .putExtra("title", data.getString("title"))
                .putExtra("navigationBarColor", data.getString("navigationBarColor"))
                .putExtra("titleColor", data.getString("titleColor")));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    private static Intent webViewIntent(JBMap data) {
        return new Intent(ActivityUtils.getTopActivity(), WebViewActivity.class)
                .putExtra("url", data.getString("url"))
                .putExtra("isNew", true);
    }

    @JSBridgeMethod
    public void closeWebView(JBMap data) {
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
        WebViewActivity.closeWebView();
    }

    /** {notGoBack: true(默认，移除返回键监听) | false(返回键回上一页)} */
    @JSBridgeMethod
    public void setWebNotGoBack(JBMap data) {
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
        KuangUtil.openLink(options != null ? options.getString("url") : data.getString("options"));
        JsBridgeTools.callSuccessHandlerResutl(data, "ok");
    }

    // ==== media, files ====

    // ==== share, login, pay, place, QR, audio, push, identity ====
}
