/*
 * Builds the JavaScript side of a native bridge inside one shared WebView by loading "JavaScript:"
 * URLs, and sends results back to page callbacks. The inject methods store the WebView and create
 * a global object named by protocolName plus a callNative dispatcher. The register methods then
 * add named functions on that object, each routing through callNative to a JsBridge module method
 * of the same name. The callback helpers look up a named callback in a JBMap and apply a value to
 * it, and a key listener turns the back key into history navigation or a double-press exit.
 */
package com.landavio.demo.JsModule;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JsStaticModule;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class JsBridgeTools extends JsStaticModule {
    /**
     * Name of the global object created on window; every injected function and property hangs off
     * window.<protocolName>, so changing it changes the page-facing API.
     */
    static String protocolName = "kuang";
    /**
     * Shared by every method below and set only by the two inject-to-window methods, so one of
     * those must run before any other call here or the loadUrl calls throw NullPointerException.
     */
    private static WebView mWebView;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    /**
     * Static, so one listener serves the whole class; canGoBack reads it on each back key press,
     * and null simply skips the notification.
     */
    private static onListener mListener;

    public interface onListener {
        /**
         * 按键监听
         *
         * @param str 返回对象
         */
        void OnListener(String str);
    }

    /**
     * 注入JS方法到window
     */
    public static void injectMethodToWindow(WebView view) {
        mWebView = view;
        // Replaces any existing window.kuang with a fresh object holding only a placeholder field,
        // so properties and handlers from an earlier page must be injected again after this.
        view.loadUrl("JavaScript:" + "(function(){ window." + protocolName + " = { a: 1 };" + "})();");
        // callNative must exist before any registered page function is invoked, because each of
        // them calls it.
        injectMethodToWebView();
    }

    /**
     * 注入JS方法到window，使用指定的模块名
     */
    public static void injectMethodToWindowWithModeul(WebView view, String moduleName) {
        mWebView = view;
        // Same reset of window.kuang as injectMethodToWindow; only the dispatcher's target module
        // differs.
        view.loadUrl("JavaScript:" + "(function(){ window." + protocolName + " = { a: 1 };" + "})();");
        injectMethodToWebViewWithModule(moduleName);
    }

    /**
     * 通知web端加载完成，web端可监听kuang_is_ready事件
     */
    public static void isReady() {
        mWebView.loadUrl("JavaScript:" + "window.dispatchEvent(new CustomEvent('kuang_is_ready'));");
        // Re-running the dispatcher script also reassigns calls to an empty object, discarding
        // options stored from earlier calls.
        injectMethodToWebView();
    }

    /**
     * push加载完成通知web
     */
    public static void pushIsReady() {
        mWebView.loadUrl("JavaScript:" + "window.dispatchEvent(new CustomEvent('push_is_ready'));");
        injectMethodToWebView();
    }

    /**
     * Builds one script of assignments and loads it in a single call; a null map does nothing and
     * an empty map loads an empty script.
     */
    public static void injectPropertyToWebView(Map<String, Object> propertyInfo) {
        if (propertyInfo == null) return;
        String js = "";
        for (Map.Entry<String, Object> entry : propertyInfo.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            String valueInfo = "";
            // Strings are spliced in verbatim, so they are evaluated as JavaScript source rather
            // than quoted: a String "1+1" sets the property to 2. Other values go through JSON, so
            // true stays true and a map becomes an object literal.
            if (value instanceof String) {
                valueInfo = String.valueOf(value);
            } else {
                valueInfo = GsonUtils.toJson(value);
            }
            // For key "brightness" and value 0.5 this yields window.kuang.brightness = 0.5;
            String jsStr = "window." + protocolName + "." + key + " = " + valueInfo + ";";
            js = js + jsStr;
        }
        mWebView.loadUrl("JavaScript:" + js);
    }

    /**
     * Appends a script element for a remote debug console to the page body and instantiates the
     * console once the script has loaded; document.body must already exist.
     */
    public static void injectVconsoleToWebView() {
        mWebView.loadUrl("JavaScript:" + "(function () " +
                "{ var script = document.createElement('script'); " +
                "script.src='https://cdn.bootcss.com/vConsole/3.3.4/vconsole.min.js'; " +
                "document.body.appendChild(script); " +
                "script.onload = function () { var vConsole = new VConsole(); } })();");
    }

    /**
     * 注册原生方法到JS
     *
     * @param fuName String  方法名
     */
    public static void registerHandler(String fuName) {
        // Calling without arguments substitutes a placeholder object, because callNative writes
        // eventId and eventName onto options and would fail on undefined.
        String function = fuName + " = function(options) { " +
                "          if(options === undefined){options = {aa:\'aa\'}}; " +
                "           callNative(\'" + fuName + "\', options); " +
                "         }";
        String funname = "window." + protocolName + "." + function;
        mWebView.loadUrl("JavaScript:" + funname);
    }

    /**
     * js调原生方法 并回调
     *
     * @param fuName String  方法名
     */
    public static void registerCallHandler(String fuName) {
        // Wraps the caller's params and callback so the callback travels under the key success,
        // the key that the callSuccessHandlerResutl overloads look up in the JBMap.
        String function = fuName + " = function(params,func) { " +
                "           var objects = {options: params, success: func}; " +
                "           callNative(\'" + fuName + "\', objects); " +
                "         }";
        String funname = "window." + protocolName + "." + function;
        mWebView.loadUrl("JavaScript:" + funname);
    }

    /**
     * js调原生方法 并将id返回去
     *
     * @param fuName String  方法名
     */
    public static void registerCallHandlerReturnValue(String fuName) {
        // The eventId is fixed here and returned to the caller; since callNative keeps an existing
        // eventId, the same id also keys the stored call.
        String function = fuName + " = function(params,func) { " +
                "           var eventId = new Date()*1; " +
                "            var objects = {options: params, success: func, eventId: eventId}; " +
                "           callNative(\'" + fuName + "\', objects); " +
                "           return { eventId: eventId }; " +
                "         }";
        String funname = "window." + protocolName + "." + function;
        mWebView.loadUrl("JavaScript:" + funname);
    }


    public static void injectMethodToWebView() {
        // callNative gives each call an id when none is set, the millisecond timestamp joined with
        // the event name, so 1000 and "test" give "1000test". It stores options in calls under
        // that id and evaluates JsBridge.module.<eventName>(options), so each registered name
        // needs a matching method in that module.
        mWebView.loadUrl("JavaScript:" +
                "var calls = {};" +
                "        function callNative(eventName, options) { " +
                "         console.log(eventName); " +
                "         if(options.eventId === undefined){options.eventId = new Date()*1 + eventName;}" +
                "          options.eventName = eventName; " +
                "         calls[options.eventId] = options; " +
                "         var js = 'JsBridge.module.'+eventName+'(options);'; " +
                "         eval(js); " +
                "       }");
    }

    public static void injectMethodToWebViewWithModule(String moduleName) {
        // Same dispatcher as injectMethodToWebView except that calls go to JsBridge.<moduleName>
        // instead of JsBridge.module.
        String injectScript = "var calls = {};" +
                "        function callNative(eventName, options) { " +
                "         console.log(eventName); " +
                "         if(options.eventId === undefined){options.eventId = new Date()*1 + eventName;}" +
                "          options.eventName = eventName; " +
                "         calls[options.eventId] = options; " +
                "         var js = 'JsBridge."+moduleName+".'+eventName+'(options);'; " +
                "         eval(js); " +
                "       }";
        mWebView.loadUrl("JavaScript:" + injectScript);
    }

    /**
     * 物理返回键返回上一级，及双击退出应用
     */
    private static long lastClickAt;

    /**
     * Installs a key listener on the shared WebView, replacing any earlier one;
     * removeGobackListener clears it.
     */
    public static void canGoBack() {
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener is told of every back key-down, before navigation or exit handling
                // runs.
                if (mListener != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mListener.OnListener("您点击了返回键");
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        // Page history takes priority: exit handling only starts once the WebView
                        // cannot go back.
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        } else {
                            long clickTime = System.currentTimeMillis();
                            long clickDiff = clickTime - lastClickAt;
                            // Example: a first press at 10000 ms with lastClickAt still 0 gives a
                            // diff of 10000, so the time is stored and a toast shown; a second
                            // press at 11500 gives 1500, which is under 2000, so the app exits.
                            if (clickDiff < 2000) { // two seconds
                                AppUtils.exitApp();
                                // Returns false after requesting exit, leaving this key event
                                // unconsumed.
                                return false;
                            } else {
                                lastClickAt = clickTime;
                                ToastUtils.showShort("再次点击返回退出应用");
                            }
                        }
                        return true;
                    }

                }
                // Back key events other than ACTION_DOWN, such as the matching ACTION_UP, are also
                // consumed; all other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * 移除返回键的监听
     */
    public static void removeGobackListener() {
        mWebView.setOnKeyListener(null);
    }

    /**
     * 回调给JS
     *
     * @param eventId 回调的id
     * @param map     回调的Map
     * @param object  回调的数据
     */
    public static void callHandlerResutl(String eventId, JBMap map, JsonObject object) {
        // Looks up the callback stored under the given id; an unknown id makes the call a no-op.
        JBCallback jbCallback = map.getCallback(eventId);
        if (jbCallback != null) {
            jbCallback.apply(object);
        }
    }


    // 回调给JS
    public static void callHandlerResutl(String eventId, JBMap map, Map m) {
        JBCallback jbCallback = map.getCallback(eventId);
        if (jbCallback != null) {
            jbCallback.apply(m);
        }
    }


    /**
     * success回调给JS
     */
    public static void callSuccessHandlerResutl(JBMap map, String success) {
        // Uses the success key that registerCallHandler puts on the call object; with no such
        // callback nothing is sent.
        JBCallback jbCallback = map.getCallback("success");
        if (jbCallback != null) {
            jbCallback.apply(success);
        }
    }

    // success回调给JS
    public static void callSuccessHandlerResutl(JBMap map, JsonObject object) {
        JBCallback jbCallback = map.getCallback("success");
        if (jbCallback != null) {
            jbCallback.apply(object);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, boolean object) {
        JBCallback jbCallback = map.getCallback("success");
        if (jbCallback != null) {
            jbCallback.apply(object);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, Map m) {
        JBCallback jbCallback = map.getCallback("success");
        // serializeNulls keeps null map values as JSON nulls instead of dropping the keys; the map
        // is turned into a JsonObject before it is applied.
        Gson gson = new GsonBuilder().serializeNulls().create();
        JsonObject object = gson.fromJson(gson.toJson(m), JsonObject.class);
        if (jbCallback != null) {
            jbCallback.apply(object);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, List array) {
        JBCallback jbCallback = map.getCallback("success");
        if (jbCallback != null) {
            jbCallback.apply(array);
        }
    }

    public static void callSuccessHandlerResutl(JBMap map, JsonArray array) {
        JBCallback jbCallback = map.getCallback("success");
        if (jbCallback != null) {
            jbCallback.apply(array);
        }
    }

    /**
     * complete回调给JS
     */
    public static void callCompleteHandlerResutl(JBMap map, String object) {
        JBCallback jbCallback = map.getCallback("complete");
        if (jbCallback != null) {
            jbCallback.apply(object);
        }
    }

    /**
     * progress回调给JS
     */
    public static void callProgressHandlerResutl(JBMap map, Map m) {
        // Same Map-to-JsonObject conversion as the Map success overload, sent to the progress
        // callback; the conversion runs even when no progress callback exists.
        JBCallback jbCallback = map.getCallback("progress");
        Gson gson = new GsonBuilder().serializeNulls().create();
        JsonObject object = gson.fromJson(gson.toJson(m), JsonObject.class);
        if (jbCallback != null) {
            jbCallback.apply(object);
        }
    }

    /**
     * 失败回调给JS
     */
    public static void callErrorHandlerResutl(JBMap map, String result) {
        JBCallback jbCallback = map.getCallback("fail");
        if (jbCallback != null) {
            jbCallback.apply(result);
        }
    }

    public static void callErrorHandlerResutl(JBMap map, JsonObject object) {
        JBCallback jbCallback = map.getCallback("fail");
        // A null object is not delivered, so the fail callback is not called with null here.
        if (jbCallback != null && object != null) {
            jbCallback.apply(object);
        }
    }

    public static void callErrorHandlerResutl(JBMap map, Map object) {
        JBCallback jbCallback = map.getCallback("fail");
        // Converts through GsonUtils rather than the null-serializing Gson built above, and skips
        // delivery if the result is null.
        JsonObject jsonObject = GsonUtils.fromJson(GsonUtils.toJson(object), JsonObject.class);
        if (jbCallback != null && jsonObject != null) {
            jbCallback.apply(jsonObject);
        }
    }
}
