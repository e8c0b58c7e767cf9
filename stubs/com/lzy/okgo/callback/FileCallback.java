// Stand-in for the unserved com.lzy.okgo HTTP helper: a callback that writes the response into a file, with progress.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            // The name comes only from the last URL path segment; OkGo also looks at the
            // Content-Disposition header first.
            List<String> segments = response.request().url().pathSegments();
            name = new File(segments.get(segments.size() - 1)).getName();
        }
        File file = new File(destFileDir, name.isEmpty() ? "download" : name);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        ResponseBody body = response.body();
        long total = body.contentLength();
        long current = 0;
        long lastPost = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= 100) {
                    lastPost = now;
                    postProgress(current, total);
                }
            }
        }
        postProgress(current, total);
        return file;
    }

    private void postProgress(long current, long total) {
        final Progress progress = Progress.of(current, total < 0 ? current : total);
        Request.runOnMain(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
