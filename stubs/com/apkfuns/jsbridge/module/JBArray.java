// Stand-in replacement for the unserved com.apkfuns.jsbridge library: a JS array as the module method gets it.
package com.apkfuns.jsbridge.module;

import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

public class JBArray {
    private final JsonArray array;
    private final WebView webView;

    public JBArray(JsonArray array, WebView webView) {
        this.array = array;
        this.webView = webView;
    }

    public int size() {
        return array.size();
    }

    public Object get(int i) {
        return JBMap.toJava(array.get(i));
    }

    public String getString(int i) {
        return JBMap.string(array.get(i));
    }

    public int getInt(int i) {
        return JBMap.number(array.get(i)).intValue();
    }

    public JBMap getJBMap(int i) {
        JsonElement e = array.get(i);
        return e.isJsonObject() ? new JBMap(e.getAsJsonObject(), webView) : null;
    }

    @SuppressWarnings("unchecked")
    public List<Object> toList() {
        return (List<Object>) JBMap.toJava(array);
    }
}
