// Stand-in replacement for the unserved com.apkfuns.jsbridge library: a module whose @JSBridgeMethod methods the page calls.
package com.apkfuns.jsbridge.module;

public abstract class JsModule {
    /** JS中为 JsBridge.模块名.方法名(...) */
    public abstract String getModuleName();
}
