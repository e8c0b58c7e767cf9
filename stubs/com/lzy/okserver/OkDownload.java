// Stand-in for the unserved com.lzy.okserver download manager: a download task run through the okgo stand-in (okhttp3).
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

public class OkDownload {

    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        return new DownloadTask(tag, request);
    }
}
