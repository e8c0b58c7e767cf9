/*
 * Static helpers with no shared state: checking whether given packages are installed, and turning
 * picked or camera-captured media into JSON descriptions, optionally with Base64 JPEG data. Also
 * formats the current time, scales pixel values by screen density, and converts JSON text into
 * nested maps. The two finish handlers loop over their inputs and hand each item to
 * mediaParamsHandler or cameraParamsHandler. Both of those use getDiskBitmap to decode before
 * re-encoding.
 */
package com.landavio.demo.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonObject;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
    /**
     * Each of the six install checks passes one fixed package name to isAvilible and returns its
     * result unchanged.
     */
    public static boolean isWeiboInstalled(Context context) {
        return isAvilible(context, "com.sina.weibo");
    }

    public static boolean isWechatInstalled(Context context) {
        return isAvilible(context, "com.tencent.mm");
    }

    public static boolean isQQClientInstalled(Context context) {
        return isAvilible(context, "com.tencent.mobileqq");
    }
    public static boolean isBaiduMapClientInstalled(Context context){
        return isAvilible(context, "com.baidu.BaiduMap");
    }
    public static boolean isAMapClientInstalled(Context context){
        return isAvilible(context, "com.autonavi.minimap");
    }
    public static boolean isTencentMapClientInstalled(Context context){
        return isAvilible(context, "com.tencent.map");
    }
    /**
     * Copies the name of every installed package into a list, then tests membership. A null
     * package list leaves the name list empty, giving false. Flag 0 asks the package manager for
     * no extra details.
     */
    private static boolean isAvilible(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }
    /**
     * Returns null when the file does not exist or decoding throws. BitmapFactory.decodeFile also
     * yields null for unreadable images, so callers must handle null either way.
     */
    public static Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (FileUtils.isFileExists(file)) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return bitmap;
    }

    /**
     * 选中回调
     *
     * @param isBase64
     * @param result
     */
    public static List selectedFinishHandler(boolean isBase64, List<LocalMedia> result) {
        // A null or empty input returns null rather than an empty list.
        List<JsonObject> ret = new ArrayList<>();
        if (result != null && !result.isEmpty()) {
            for (LocalMedia media : result) {
                // This condition holds exactly when the item is not compressed. Uncompressed items
                // take the cropped-or-original branch, and every compressed item, cropped or not,
                // uses the compress path.
                if (!media.isCompressed() && (!media.isCut() || !media.isCompressed())) {
                    // A cropped item uses its cut path. Otherwise the original is used, taking the
                    // Android Q copied path on Q and later.
                    if (media.isCut() && !media.isCompressed()) {
                        // 裁剪过
                        ret.add(mediaParamsHandler(media, isBase64, media.getCutPath()));
                    } else {
                        // 原图
                        ret.add(mediaParamsHandler(media, isBase64, SdkVersionUtils.checkedAndroid_Q() ? media.getAndroidQToPath() : media.getPath()));
                    }
                } else {
                    // 压缩过,或者裁剪同时压缩过
                    ret.add(mediaParamsHandler(media, isBase64, media.getCompressPath()));
                }
            }
            return ret;
        }
        return null;
    }


    /**
     * Reads the whole file into one buffer sized by its length. Base64.DEFAULT output contains
     * line breaks.
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Same null-for-empty rule as selectedFinishHandler. Each path string becomes one JSON object.
     */
    public static List cameraFinishHandler(boolean isBase64, List<String> result) {
        List<JsonObject> ret = new ArrayList<>();
        if (result != null && !result.isEmpty()) {
            for (String media : result) {
                ret.add(cameraParamsHandler(isBase64, media));
            }
            return ret;
        }
        return null;
    }

    public static JsonObject cameraParamsHandler(boolean isBase64, String path) {
        // The file name is the text after the last slash, e.g. "/a/b/c.jpg" gives "c.jpg"; a path
        // with no slash is used whole.
        String[] arr = path.split("/");
        String fileName = arr[arr.length - 1];
        JsonObject item = new JsonObject();
        // The mime type is always reported as JPEG, whatever the file holds.
        item.addProperty("mime", "image/jpeg");
        item.addProperty("filename", fileName);
        if (isBase64) {
            Bitmap bitmap = getDiskBitmap(path);

            // The decoded bitmap is re-encoded as JPEG at quality 100, so "size" is the length of
            // these bytes, not of the file on disk; it is 0 when no bytes come back.
            byte[] bytes = ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100);

            item.addProperty("data", EncodeUtils.base64Encode2String(bytes));
            item.addProperty("size", bytes == null ? 0 : bytes.length);
        }
        item.addProperty("path", path);
        return item;
    }

    /**
     * 参数处理
     *
     * @param media
     * @return
     */
    private static JsonObject mediaParamsHandler(LocalMedia media, boolean isBase64, String path) {
        Log.d("Android Q 特有Path:", path);
        String[] arr = path.split("/");
        String fileName = arr[arr.length - 1];
        JsonObject item = new JsonObject();
        item.addProperty("mime", String.valueOf(media.getMimeType()));
        item.addProperty("filename", fileName);
        if (isBase64) {
            // The compressed copy is written into the app's external cache directory under the
            // same file name as the source.
            File file = new File(PathUtils.getExternalAppCachePath(), fileName);


            // The library receives the source path, the value 80 and the target file. The path it
            // returns is what gets decoded next.
            String compressedPath = SiliCompressor.with(ActivityUtils.getTopActivity()).compress(path, 80, file);

            Bitmap bitmap = getDiskBitmap(compressedPath);

            // "data" therefore holds the compressed copy re-encoded as JPEG at quality 100, while
            // "path" below still points at the uncompressed source.
            byte[] bytes = ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100);

            item.addProperty("data", EncodeUtils.base64Encode2String(bytes));
            item.addProperty("size", bytes == null ? 0 : bytes.length);

        }
        item.addProperty("path", path);

        // Width and height come from the picker's media entry, not from the compressed bitmap.
        item.addProperty("width", media.getWidth());
        item.addProperty("height", media.getHeight());

        return item;
    }


    /**
     * @describe 获取当前日期的字符串格式
     */
    public static String getTimestamp() {
        // A new formatter per call avoids sharing a SimpleDateFormat across threads. It uses the
        // 24-hour clock with the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //设置时间格式
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));//获取当前系统时间
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float dpValue) {
        // Divides by density and adds 0.5 before truncating to round. For example, 100 at density
        // 3.0 gives 33.33 + 0.5, truncated to 33.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }
    //JSON转换成Map集合
    static Map<String, Object> jsonToMap(String str) {
        str = str.trim();
        Map<String, Object> map = new HashMap<>();
        try {
            // Array elements are keyed by their index as a string ("0", "1", ...). Nested arrays
            // or objects recurse into nested maps.
            if (str.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object object = jsonArray.get(i);
                    if (object instanceof JSONArray || object instanceof JSONObject) {
                        //再次进行递归查找
                        map.put("" + i, jsonToMap(object.toString().trim()));
                    } else {
                        // getString turns numbers and booleans into their text form, so every leaf
                        // value in the map is a String.
                        map.put("" + i, jsonArray.getString(i));
                    }
                }
            } else if (str.charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(str);
                //将json字符串转换成jsonObject对象
                //获取所有的key
                Iterator<String> iterator = jsonObject.keys();
                String key = null;
                String value = null;
                //遍历jsonObject数据，添加到Map对象
                while (iterator.hasNext()) {
                    key = iterator.next();
                    Object object =  jsonObject.get(key);
                    if (object instanceof JSONArray || object instanceof JSONObject) {
                        //再次进行递归查找
                        map.put(key, jsonToMap(object.toString().trim()));
                    } else {
                        // Object leaves are stored as trimmed text. A nested parse failure returns
                        // null, which is stored as that key's value.
                        value = object.toString().trim();
                        map.put(key, value);
                    }
                }
            } else {
                // Text not starting with '[' or '{' is only logged, and an empty map is returned.
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // A parse error at this level returns null instead of a partial map.
            return null;
        }
        return map;
    }
}
