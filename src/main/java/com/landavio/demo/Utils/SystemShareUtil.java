/*
 * Opens the system share chooser for text, one image or several images described by a map,
 * reporting outcomes through one static listener. share dispatches on the map's type. Image paths
 * are first resolved to Uris through DownloadImageUtil callbacks, and multiple images are
 * collected through a Handler until all have arrived.
 */
package com.landavio.demo.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调用系统的原生分享
 */
public class SystemShareUtil {

    /**
     * One shared callback for every share; setting a new one replaces it for all later callbacks,
     * including delayed ones already posted.
     */
    private static onListener mListener;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    public static void share(Map map) {
        // The map must hold a non-null type; it is lower-cased, so IMAGES matches images. Other
        // keys default to empty values.
        String type = map.get("type").toString().toLowerCase();
        String content = (map.containsKey("text") && map.get("text") != null) ? map.get("text").toString() : "";
        String title = (map.containsKey("title") && map.get("title") != null) ? map.get("title").toString() : "";
        String link = (map.containsKey("link") && map.get("link") != null) ? map.get("link").toString() : "";
        List<String> images = (map.containsKey("images") && map.get("images") != null) ? (List<String>) map.get("images") : new ArrayList<>();
        if (type.equals("text")) {
            // Example: text Hi with no link sends Hi followed by a newline.
            shareText(content + "\n" + link, title);
        } else if (type.equals("images")) {
            shareImages(images, title);
        } else if (type.equals("image")) {
            // With an empty list the image type does nothing and the listener is not called.
            if (images.size() > 0) {
                shareSingleImage(images.get(0), title);
            }
        } else {
            // Any unrecognised type is shared as text.
            shareText(content + "\n" + link, title);
        }
    }

    private static void shareText(String text, String title) {
        Intent textIntent = new Intent();
        textIntent.setType("text/plain");
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, text);
        textIntent = Intent.createChooser(textIntent, title);
        ActivityUtils.getTopActivity().startActivity(textIntent);
        if (mListener != null) {
            Map map = new HashMap();
            map.put("msg", "分享成功");
            // The success message is posted 2000 ms after the chooser opens, independent of what
            // the user picks; new Handler() binds to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.OnListener(map);
                }
            }, 2000);
        }
    }

    private static void shareSingleImage(String path, String title) {
        new DownloadImageUtil().donwloadImg(path, false, false, new DownloadImageUtil.onListener() {
            @Override
            public void OnListener(Uri bitmapUri, Bitmap bitmap) {
                if (bitmapUri == null) {
                    if (mListener != null) {
                        Map map = new HashMap();
                        map.put("msg", "分享失败,文件地址有误");
                        mListener.OnListener(map);
                    }
                } else {
                    Intent imageIntent = new Intent();
                    imageIntent.setAction(Intent.ACTION_SEND);
                    imageIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                    imageIntent.setType("image/*");
                    imageIntent = Intent.createChooser(imageIntent, title);
                    ActivityUtils.getTopActivity().startActivity(imageIntent);
                }
            }
        });
    }

    private static void shareImages(List<String> path, String title) {
        if (path == null) {
            if (mListener != null) {
                Map map = new HashMap();
                map.put("msg", "分享失败,文件地址有误");
                mListener.OnListener(map);
                return;
            }
        }
        // 所有图片下载完成后再一起分享
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                ArrayList<Uri> list = (ArrayList<Uri>) msg.obj;
                // Only the message whose size equals the path count shares: with three paths,
                // sizes 1, 2 and 3 arrive and only 3 shares. A failed download keeps the count
                // short, so nothing is shared.
                if (list.size() == path.size()) {
                    shareToSystemImages(list, title);
                }
            }
        };
        ArrayList<Uri> arrayList = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            String jpegPath = path.get(i);
            new DownloadImageUtil().donwloadImg(jpegPath, false, false, new DownloadImageUtil.onListener() {
                @Override
                public void OnListener(Uri bitmapUri, Bitmap bitmap) {
                    if (bitmapUri == null) {
                        if (mListener != null) {
                            Map map = new HashMap();
                            map.put("msg", "分享失败,文件地址有误");
                            mListener.OnListener(map);
                        }
                    } else {
                        // Uris keep callback arrival order, which becomes their order in the
                        // share.
                        arrayList.add(bitmapUri);
                        Message message = new Message();
                        // A copy is sent so the handler sees a fixed snapshot while later
                        // callbacks keep appending.
                        message.obj = new ArrayList<>(arrayList);
                        mHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    private static void shareToSystemImages(ArrayList<Uri> list, String title) {
        // The constructor's action is replaced by ACTION_SEND_MULTIPLE, which reads the Uri list
        // from EXTRA_STREAM.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        shareIntent.setType("image/*");
        Intent chooser = Intent.createChooser(shareIntent, title);
        ActivityUtils.getTopActivity().startActivity(chooser);
        if (mListener != null) {
            Map map = new HashMap();
            map.put("msg", "分享成功");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.OnListener(map);
                }
            }, 2000);
        }
    }

    /**
     * Receives a map whose msg key holds a status text.
     */
    public interface onListener {
        void OnListener(Map map);
    }
}
