/*
 * Tests media bridge calls that go through other screens or image work. pickMedia and openCamera
 * start a picker for a result and turn its LocalMedia list into [{mime, filename, path, width,
 * height}]. saveToAlbum depends on the storage permission, screenshot writes a PNG, and
 * compressImage writes a smaller JPEG or fails on non-images. image() builds random-pixel PNGs as
 * input.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.FileIOUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BridgeMediaTest extends AsyncBridgeTestBase {

    /** pickMedia / openCamera：起选择器(188)，它的结果回给页面 [{path, mime, filename}]；要 base64 而文件已不在时 data 为空 */
    @Test
    public void pickersAnswerTheChosenMedia() throws InterruptedException {
        // Each row gives a method and the extra fields expected in the answer. The third row asks
        // for base64 and expects empty data and size 0, because /sdcard/DCIM/a.jpg does not exist
        // in the test file system.
        for (String[] c : new String[][]{{"pickMedia", ""}, {"openCamera", ""}, {"pickMedia", "\"data\":\"\",\"size\":0,"}}) {
            String method = c[0];
            Thread.sleep(900); // 选择器 0.8 秒内不再打开
            // The base64 flag is added only for rows that expect data fields.
            call(method, "\"type\":\"image\",\"count\":2" + (c[1].isEmpty() ? "" : ",\"base64\":true"));
            // The picker is started for a result; its request code must be 188 for both methods.
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(method, 188, picker.requestCode);
            LocalMedia media = new LocalMedia();
            media.setPath("/sdcard/DCIM/a.jpg");
            media.setAndroidQToPath("/sdcard/DCIM/a.jpg");
            media.setMimeType("image/jpeg");
            // Delivers the chosen media back to the activity as a RESULT_OK result built by
            // PictureSelector.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
            // The answer is posted to the main looper, so it must run before the loaded URL is
            // read.
            idle();
            // Width and height are 0 because the path does not point to a real image.
            assertEquals(success("[{\"mime\":\"image/jpeg\",\"filename\":\"a.jpg\"," + c[1] + "\"path\":\"/sdcard/DCIM/a.jpg\","
                    + "\"width\":0,\"height\":0}]"), shadowOf(webView).getLastLoadedUrl());
        }
    }

    /** saveToAlbum：没有存储权限回 没有权限，有权限回 保存完成 */
    @Test
    public void saveToAlbumNeedsStorage() throws Exception {
        // An 8×8 PNG whose path is passed as the one entry in urls.
        String fields = "\"urls\":[\"" + image(8, new File(activity.getFilesDir(), "a.png")) + "\"]";
        assertEquals(fail("{\"msg\":\"没有权限\"}"), send("saveToAlbum", fields));
        // The permission is granted on the shadow application, so the second save is allowed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(success("{\"msg\":\"保存完成\"}"), send("saveToAlbum", fields));
    }

    /** screenshot：回页面截图 PNG 文件的路径 */
    @Test
    public void screenshotAnswersAPngFile() throws Exception {
        // Reads the first four bytes of the file at the answered path.
        byte[] head = Arrays.copyOf(FileIOUtils.readFile2BytesByStream(result(send("screenshot", "")).get("path").getAsString()), 4);
        // These are the standard PNG signature bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    /** compressImage：写出更小的 JPEG；不是图片时回 fail */
    @Test
    public void compressImageWritesASmallerJpeg() throws Exception {
        // Random pixels hardly compress as PNG, so a quality-40 JPEG of the same 200×200 image
        // comes out smaller.
        File png = image(200, new File(activity.getFilesDir(), "big.png"));
        File jpeg = new File(result(send("compressImage", "\"path\":\"" + png + "\",\"quality\":40")).get("path").getAsString());
        assertTrue(jpeg.length() + " < " + png.length(), jpeg.length() > 0 && jpeg.length() < png.length());
        byte[] head = FileIOUtils.readFile2BytesByStream(jpeg);
        // The first two bytes combined must be 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (head[0] & 0xff) << 8 | head[1] & 0xff);

        File text = new File(activity.getFilesDir(), "note.txt");
        FileIOUtils.writeFileFromString(text, "not an image");
        // Decoding the text file fails because the base class disallows invalid image data.
        assertEquals(fail("\"压缩失败\""), send("compressImage", "\"path\":\"" + text + "\""));
    }

    /** 随机像素的 PNG */
    static File image(int size, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Seed 2 gives the same pixels on every run.
        Random random = new Random(2);
        for (int x = 0; x < size; x++) {
            // OR-ing in 0xff000000 makes every pixel fully opaque.
            for (int y = 0; y < size; y++) bitmap.setPixel(x, y, 0xff000000 | random.nextInt());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
