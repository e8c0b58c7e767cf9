// Stand-in replacement for the unserved com.apkfuns.jsbridge library: a module of static methods, put on JsBridge itself.
package com.apkfuns.jsbridge.module;

public abstract class JsStaticModule extends JsModule {
    @Override
    public String getModuleName() {
        return "";
    }
}
