// Stand-in replacement for the unserved com.apkfuns.jsbridge library: puts the JS side into the page and runs its prompt() calls.
// Message: "<protocol>:" + JSON {"module":"<module name>","method":"<method>","args":[...]}, each JS function in args as {"__jbcb":<id>}.
package com.apkfuns.jsbridge;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.apkfuns.jsbridge.module.JBArray;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsBridge {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final Map<String, JsModule> modules = new LinkedHashMap<>();
    private WebView webView;

    private JsBridge() {
        for (Class<? extends JsModule> c : JsBridgeConfig.getSetting().getModules()) {
            try {
                JsModule module = c.newInstance();
                modules.put(module.getModuleName(), module);
            } catch (Exception e) {
                throw new IllegalStateException("JsBridge: can't create " + c, e);
            }
        }
    }

    public static JsBridge loadModule() {
        return new JsBridge();
    }

    /**
     * 注入 window.协议名.模块名.方法名(...)：参数里的函数留在页面(__cbs)，以 {"__jbcb":id} 经 prompt() 发给原生；
     * __cb(id, args) 由 JBCallback 回调
     */
    public void injectJs(WebView webView) {
        this.webView = webView;
        JsBridgeConfig config = JsBridgeConfig.getSetting();
        JsonObject names = new JsonObject();
        for (JsModule module : modules.values()) {
            JsonArray methods = new JsonArray();
            for (Method m : module.getClass().getMethods()) {
                if (m.isAnnotationPresent(JSBridgeMethod.class)) methods.add(m.getName());
            }
            names.add(module.getModuleName(), methods);
        }
        String p = config.getProtocol();
        String ready = config.getLoadReadyMethod() == null ? "" : "if(typeof window." + config.getLoadReadyMethod()
                + "==='function'){window." + config.getLoadReadyMethod() + "();}";
        webView.loadUrl("javascript:(function(){var b=window." + p + "=window." + p + "||{};b.__n=b.__n||0;b.__cbs=b.__cbs||{};"
                + "function conv(v){if(typeof v==='function'){b.__cbs[++b.__n]=v;return {__jbcb:b.__n};}"
                + "if(v&&typeof v==='object'){var o=Array.isArray(v)?[]:{};for(var k in v){o[k]=conv(v[k]);}return o;}return v;}"
                + "b.__cb=function(id,args){var f=b.__cbs[id];if(f){f.apply(null,args);}};"
                + "var ms=" + names + ";Object.keys(ms).forEach(function(m){var o=m?(b[m]=b[m]||{}):b;"
                + "ms[m].forEach(function(f){o[f]=function(){var r=prompt('" + p + ":'+JSON.stringify("
                + "{module:m,method:f,args:conv([].slice.call(arguments))}));return r==null?r:JSON.parse(r);};});});"
                + ready + "})();");
    }

    /** 是本桥的消息时调用模块方法，以返回值(JSON)确认并返回 true */
    public boolean callJsPrompt(String message, JsPromptResult result) {
        String prefix = JsBridgeConfig.getSetting().getProtocol() + ":";
        if (message == null || !message.startsWith(prefix)) return false;
        if (JsBridgeConfig.getSetting().isDebug()) Log.d("JsBridge", message);
        try {
            JsonObject msg = JsonParser.parseString(message.substring(prefix.length())).getAsJsonObject();
            JsModule module = modules.get(msg.get("module").getAsString());
            Method method = find(module, msg.get("method").getAsString());
            JsonArray args = msg.getAsJsonArray("args");
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(i < args.size() ? args.get(i) : JsonNull.INSTANCE, types[i]);
            }
            result.confirm(GSON.toJson(method.invoke(module, values)));
        } catch (Exception e) {
            Log.e("JsBridge", "call failed: " + message, e);
            result.cancel();
        }
        return true;
    }

    private static Method find(JsModule module, String name) throws NoSuchMethodException {
        if (module != null) {
            for (Method m : module.getClass().getMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(JSBridgeMethod.class)) return m;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Object convert(JsonElement e, Class<?> type) {
        if (type == JBMap.class) return e.isJsonObject() ? new JBMap(e.getAsJsonObject(), webView) : null;
        if (type == JBArray.class) return e.isJsonArray() ? new JBArray(e.getAsJsonArray(), webView) : null;
        if (type == JBCallback.class) return JBCallback.of(e, webView);
        if (type == String.class && !e.isJsonPrimitive()) return e.isJsonNull() ? null : e.toString();
        return GSON.fromJson(e, type);
    }

    public void release() {
        modules.clear();
        webView = null;
    }
}
