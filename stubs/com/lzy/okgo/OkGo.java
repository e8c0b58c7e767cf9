// Stand-in for the unserved com.lzy.okgo HTTP helper: requests are handed on to okhttp3.
package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static <T> Request<T, ?> get(String url) {
        return new Request<T, Request>("GET", url);
    }

    public static <T> Request<T, ?> post(String url) {
        return new Request<T, Request>("POST", url);
    }
}
