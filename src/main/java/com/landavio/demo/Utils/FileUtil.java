/*
 * Turns a Uri from a file picker into a readable local path. A file Uri, or one with no scheme, is
 * returned as its own path. For a content Uri, the provider's "_data" column is used when that
 * file can be read. Otherwise the content is copied into the app cache directory under its display
 * name. Returns null for a null Uri or when the copy fails.
 */
package com.landavio.demo.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 选择文件返回的 Uri 转为本地路径；content:// 无法直接读路径时复制到应用缓存目录
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) return null;
        // A Uri with no scheme is taken to be a bare path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String name = null;
        // A failing query is only logged, and the method goes on to the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                String path = data >= 0 ? cursor.getString(data) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) name = cursor.getString(display);
            }
        } catch (RuntimeException e) {
            Log.e("FileUtil", "query " + uri, e);
        }
        // Falls back to the last path segment; String.valueOf on the next line turns a still-null
        // name into "null".
        if (name == null) name = uri.getLastPathSegment();
        // getName keeps only the last part of the name, so "dir/x.pdf" becomes "x.pdf" and the
        // copy lands directly in the cache directory.
        File file = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // A null stream or a failed write both give null instead of a path.
            return in != null && FileIOUtils.writeFileFromIS(file, in) ? file.getAbsolutePath() : null;
        } catch (IOException | RuntimeException e) {
            Log.e("FileUtil", "copy " + uri, e);
            return null;
        }
    }
}
