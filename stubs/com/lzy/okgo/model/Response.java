// Stand-in for the unserved com.lzy.okgo HTTP helper: a request's result, raw okhttp3 response and error.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final okhttp3.Response rawResponse;
    private final Throwable exception;

    public Response(T body, okhttp3.Response rawResponse, Throwable exception) {
        this.body = body;
        this.rawResponse = rawResponse;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public Throwable getException() {
        return exception;
    }

    public String message() {
        return exception != null ? String.valueOf(exception.getMessage()) : rawResponse != null ? rawResponse.message() : "";
    }
}
