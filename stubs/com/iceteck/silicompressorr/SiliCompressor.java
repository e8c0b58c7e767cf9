// Stand-in for the unserved com.iceteck.silicompressorr: images are compressed for real (Bitmap -> JPEG);
// video is a plain stand-in that copies the file unchanged (no re-encoding).
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SiliCompressor {
    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** 按 quality(0-100) 把图片存为 JPEG 到 destination，返回其路径；不是图片时返回 null */
    public String compress(String imagePath, int quality, File destination) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        File parent = destination.getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(destination)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return destination.getAbsolutePath();
        } catch (IOException e) {
            Log.e("SiliCompressor", "compress", e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /** 视频不重新编码：复制到 destinationDir，返回新路径；失败返回 null */
    public String compressVideo(String videoPath, String destinationDir) {
        File source = new File(videoPath);
        File target = new File(destinationDir, "VID_" + System.currentTimeMillis() + "_" + source.getName());
        return FileUtils.copy(source, target) ? target.getAbsolutePath() : null;
    }
}
