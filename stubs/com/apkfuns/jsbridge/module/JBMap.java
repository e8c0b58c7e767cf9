// Stand-in replacement for the unserved com.apkfuns.jsbridge library: the page's object as the module method gets it.
package com.apkfuns.jsbridge.module;

import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JBMap {
    private final JsonObject object;
    private final WebView webView;

    public JBMap(JsonObject object, WebView webView) {
        this.object = object;
        this.webView = webView;
    }

    public String getString(String key) {
        return string(object.get(key));
    }

    public int getInt(String key) {
        return number(object.get(key)).intValue();
    }

    public long getLong(String key) {
        return number(object.get(key)).longValue();
    }

    public double getDouble(String key) {
        return number(object.get(key)).doubleValue();
    }

    public boolean getBoolean(String key) {
        JsonElement e = object.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    public JBMap getJBMap(String key) {
        JsonElement e = object.get(key);
        return e != null && e.isJsonObject() ? new JBMap(e.getAsJsonObject(), webView) : null;
    }

    public JBArray getJBArray(String key) {
        JsonElement e = object.get(key);
        return e != null && e.isJsonArray() ? new JBArray(e.getAsJsonArray(), webView) : null;
    }

    public JBCallback getCallback(String key) {
        return JBCallback.of(object.get(key), webView);
    }

    public boolean hasKey(String key) {
        return object.has(key);
    }

    public Set<String> keySet() {
        return object.keySet();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> toMap() {
        return (Map<String, Object>) toJava(object);
    }

    static String string(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Number number(JsonElement e) {
        try {
            return Double.valueOf(e.getAsString());
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    /** JSON 转为 Map/ArrayList/String/Double/Boolean，回调字段略去 */
    static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (JBCallback.of(entry.getValue(), null) == null) map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(toJava(item));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
    }
}
