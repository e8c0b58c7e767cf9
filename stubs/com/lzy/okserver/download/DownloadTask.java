// Stand-in for the unserved com.lzy.okserver download manager: one download into the downloads folder, told to its listener.
package com.lzy.okserver.download;

import com.blankj.utilcode.util.PathUtils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public class DownloadTask {
    private final String tag;
    private final Request<File, ? extends Request> request;
    private String fileName;
    private DownloadListener listener;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.tag = tag;
        this.request = request;
    }

    /** null 时用链接里的文件名 */
    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** 任务不入库，这里无事可做 */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        // A second register replaces the first listener. OkServer keeps a map of listeners keyed
        // by each listener's tag, so several can listen at once.
        this.listener = listener;
        return this;
    }

    public void restart() {
        request.tag(tag).execute(new FileCallback(PathUtils.getExternalDownloadsPath(), fileName) {
            private Progress last = Progress.of(0, 0);

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                if (listener != null) listener.onStart(last);
            }

            @Override
            public void downloadProgress(Progress progress) {
                last = progress;
                if (listener != null) listener.onProgress(progress);
            }

            @Override
            public void onSuccess(Response<File> response) {
                if (listener != null) listener.onFinish(response.body(), last);
            }

            @Override
            public void onError(Response<File> response) {
                last.exception = response.getException();
                if (listener != null) listener.onError(last);
            }
        });
    }
}
