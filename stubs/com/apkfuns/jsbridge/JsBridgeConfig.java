// Stand-in replacement for the unserved com.apkfuns.jsbridge library: the bridge settings (protocol, modules).
package com.apkfuns.jsbridge;

import com.apkfuns.jsbridge.module.JsModule;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class JsBridgeConfig {
    private static final JsBridgeConfig SETTING = new JsBridgeConfig();
    private final Set<Class<? extends JsModule>> modules = new LinkedHashSet<>();
    private String protocol = "JsBridge";
    private String loadReadyMethod;
    private boolean debug;

    public static JsBridgeConfig getSetting() {
        return SETTING;
    }

    public JsBridgeConfig setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    @SafeVarargs
    public final JsBridgeConfig registerDefaultModule(Class<? extends JsModule>... classes) {
        modules.addAll(Arrays.asList(classes));
        return this;
    }

    public JsBridgeConfig setLoadReadyMethod(String method) {
        loadReadyMethod = method;
        return this;
    }

    public JsBridgeConfig debugMode(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getLoadReadyMethod() {
        return loadReadyMethod;
    }

    public boolean isDebug() {
        return debug;
    }

    public Set<Class<? extends JsModule>> getModules() {
        return modules;
    }
}
