// Stand-in replacement for the unserved com.apkfuns.jsbridge library: a page function, called back through javascript:.
package com.apkfuns.jsbridge.module;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.apkfuns.jsbridge.JsBridgeConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class JBCallback {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final WebView webView;
    private final int id;

    public JBCallback(WebView webView, int id) {
        this.webView = webView;
        this.id = id;
    }

    /** 页面送来的 {"__jbcb":id} 变为回调，其他值为 null */
    public static JBCallback of(JsonElement e, WebView webView) {
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("__jbcb")) return null;
        return new JBCallback(webView, e.getAsJsonObject().get("__jbcb").getAsInt());
    }

    public void apply(Object... args) {
        // loadUrl 会对 javascript: 做 URL 解码，% 只会出现在 JSON 字符串里，转成 \u0025
        final String js = "javascript:window." + JsBridgeConfig.getSetting().getProtocol() + ".__cb(" + id + ","
                + GSON.toJson(args).replace("%", "\\u0025") + ");";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
