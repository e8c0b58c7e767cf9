// Stand-in for the unserved com.bear.screenshot: draws the view into a PNG file in the app's pictures folder.
package com.bear.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.bear.screenshot.model.ScreenBitmap;
import com.bear.screenshot.model.i.IScreenShotCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenShotTools {
    public static final Companion Companion = new Companion();
    private static final ScreenShotTools INSTANCE = new ScreenShotTools();

    public static final class Companion {
        public ScreenShotTools getInstance() {
            return INSTANCE;
        }
    }

    public void takeCapture(Activity activity, View view, IScreenShotCallBack callBack) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = activity.getFilesDir();
        dir.mkdirs();
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ScreenShotTools", "takeCapture", e);
            return;
        } finally {
            bitmap.recycle();
        }
        callBack.onResult(new ScreenBitmap(file.getAbsolutePath()));
    }
}
