// Stand-in for the unserved com.lzy.okgo HTTP helper: one request, run by okhttp3, its callbacks on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class Request<T, R extends Request> {
    private final String method;
    private final String url;
    private Object tag;
    private int retryCount;
    private String json;
    private final HttpHeaders headers = new HttpHeaders();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T, R> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T, R> retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public Request<T, R> headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return this;
    }

    public Request<T, R> upJson(String json) {
        this.json = json;
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        final okhttp3.Request request;
        try {
            RequestBody body = json == null ? null
                    : new ProgressBody(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json), callback);
            request = new okhttp3.Request.Builder().url(url).tag(tag).headers(Headers.of(headers.headersMap)).method(method, body).build();
        } catch (IllegalArgumentException e) {
            deliver(callback, new Response<T>(null, null, e));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            int tries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (tries++ < retryCount && !call.isCanceled()) {
                    call.clone().enqueue(this);
                } else {
                    deliver(callback, new Response<T>(null, null, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        deliver(callback, new Response<T>(null, buffered(raw), new IOException("HTTP " + raw.code() + " " + raw.message())));
                        return;
                    }
                    deliver(callback, new Response<T>(callback.convertResponse(raw), raw, null));
                } catch (Throwable e) {
                    deliver(callback, new Response<T>(null, raw, e));
                }
            }
        });
    }

    private static okhttp3.Response buffered(okhttp3.Response raw) throws IOException {
        ResponseBody body = raw.body();
        return body == null ? raw : raw.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
    }

    private static <T> void deliver(final AbsCallback<T> callback, final Response<T> response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** 上传时统计已写出的字节 */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final AbsCallback<?> callback;

        ProgressBody(RequestBody body, AbsCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final Progress progress = Progress.of(written, total);
                    // Every chunk written posts its own update to the main thread. OkGo's upload
                    // progress sends an update at most once per refresh interval.
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.uploadProgress(progress);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
