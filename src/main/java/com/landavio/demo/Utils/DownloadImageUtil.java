/*
 * Resolves an image location to a Uri and passes it to a callback. Addresses starting with "http"
 * are downloaded on a new thread through the OkDownload task manager. Strings starting with "file"
 * are parsed directly, and anything else is treated as a local path. The request's url, flags and
 * listener live in instance fields set by donwloadImg before the worker thread reads them, so a
 * later call on the same instance overwrites them. Download and saveFile results reach the
 * listener on the UI thread; the local cases call back on the caller's thread.
 */
package com.landavio.demo.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DownloadImageUtil {
    private String filePath;
    private boolean isGetBitmap;
    /**
     * When true, the download is saved under a generated unique name. Otherwise null is passed,
     * leaving the name to the download library.
     */
    private boolean timestamp;

    public void setListener(onListener mListener) {
        this.mListener = mListener;
    }

    private onListener mListener;

    /**
     * Receives (uri, null) for path and download results, (uri, bitmap) from saveFile, and (null,
     * null) when a download fails.
     */
    public interface onListener {
        void OnListener(Uri uri, Bitmap bm);
    }

    public void donwloadImg(String filePath, boolean isGetBitmap,boolean isTimestamp, onListener mListener) {
        this.filePath = filePath;
        this.isGetBitmap = isGetBitmap;
        this.timestamp=isTimestamp;
        setListener(mListener);
        // The prefix checks are case-sensitive, and "https" addresses also match "http".
        if (filePath.startsWith("http")) {
            // 网络
            new Thread(saveFileRunnable).start();
        } else if (filePath.startsWith("file")) {
            // 文件路径
            if (null != mListener)
                mListener.OnListener(Uri.parse(filePath), null);
        } else {
            if (null != mListener)
                mListener.OnListener(Uri.fromFile(new File(new File(filePath).getPath())), null);
        }
    }

    /**
     * Reads the filePath field when the thread runs, not when the runnable is created.
     */
    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            downloadFile(filePath);
        }
    };

    /**
     * 下载
     *
     * @param filePath 下载路径
     */
    private void downloadFile(String filePath) {
        // A random UUID plus the current milliseconds, always ending in ".jpg" whatever the
        // content.
        String fileName = UUID.randomUUID().toString() + System.currentTimeMillis() + ".jpg";
        // The url is passed as the task tag. The task is saved and gets a listener before restart
        // starts it.
        OkDownload.request(filePath, OkGo.get(filePath))
                .fileName(timestamp?fileName:null)
                .save()
                .register(new DownloadListener(filePath) {

                    @Override
                    public void onStart(Progress progress) {

                    }

                    @Override
                    public void onProgress(Progress progress) {

                    }

                    @Override
                    public void onError(Progress progress) {
                        progress.exception.printStackTrace();
                        Log.d("onError: ",progress+"");
                        // The failure is reported as a null Uri and is switched to the UI thread
                        // first.
                        if (null != mListener) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.OnListener(null, null);

                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        Log.d("路径",file.getPath()+"");
                        if (null != mListener) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Asks the media scanner to index the new file before the
                                    // listener receives its Uri.
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(file);
                                    intent.setData(uri);
                                    ActivityUtils.getTopActivity().sendBroadcast(intent);
                                    mListener.OnListener(Uri.fromFile(file),null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .restart();
    }
    /**
     * 保存图片到保存相册
     *
     * @param bm
     * @throws IOException
     */
    public void saveFile(final Bitmap bm) throws IOException {
        // A random name in the public downloads directory, so repeated saves do not overwrite each
        // other.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File myCaptureFile = new File(PathUtils.getExternalDownloadsPath() + "/" + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // The bitmap is written as JPEG at quality 100, then the stream is flushed and closed
        // before the Uri is built.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
        Uri uri = Uri.fromFile(myCaptureFile);
        // The original bitmap is passed back alongside the saved file's Uri.
        if (null != mListener) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.OnListener(uri, bm);

                }
            });
        }

    }
}
