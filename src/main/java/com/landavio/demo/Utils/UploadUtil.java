/*
 * Moves files between the device and remote servers and reports results to a caller-supplied
 * onListener as a JSON string, with progress sent as a map. Three upload paths exist: a multipart
 * form post through plain OkHttp, a JSON post through OkGo whose body carries the file as Base64,
 * and a Qiniu SDK upload driven by an upload token. Two OkGo downloads save into external download
 * folders, but only after isInsideFolder confirms that the resolved file lands inside that folder.
 * A downloaded file whose path ends in apk is handed to InstallUtil once install permission is
 * checked or granted. Every network call is asynchronous, so its outcome arrives only through the
 * listener.
 */
package com.landavio.demo.Utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import me.bzcoder.mediapicker.cameralibrary.util.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {

    /**
     * 进度监听
     */
    public interface onListener {
        /**
         * Receives the final result of a call as JSON: either the server's response body or a
         * small map built here, such as {"error":"url is empty"} or {"success":"下载成功","path":...}.
         */
        void OnListener(String data);

        /**
         * Receives progress maps; the OkGo paths fill totalUnitCount and completedUnitCount with
         * byte counts and percent with the library's fraction, while the Qiniu path sends only
         * completedUnitCount.
         */
        void OnProgress(Map progressMap);

    }


    /**
     * 进度监听
     */
    private static onListener mListener;
    /**
     * Replaces the single class-wide listener held in mListener; each later call overwrites the
     * previous one, and the upload and download methods receive their own listener as an argument.
     */
    public static void setListener(onListener listener){
        mListener = listener;
    }

    /**
     * from-data表单上传文件
     * @param headers  header信息
     * @param formData 表单参数
     */
    public static void uploadMediaFileWithFormData(String url, String path, HttpHeaders headers, Object formData, final onListener onListener) {
        // With no headers given, a form-urlencoded Content-Type header is supplied so that
        // Headers.of below has a map to read.
        if (headers == null) {
            headers = new HttpHeaders();
            headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        }

        // The same map is reused for the early validation errors and for the network failure
        // message in onFailure.
        Map resultMap = new HashMap();

        // The early return happens only when a listener exists to receive the error.
        if (url == null && onListener != null) {
            resultMap.put("error", "url is empty");
            onListener.OnListener(GsonUtils.toJson(resultMap));
            return;
        }
        if (path == null && onListener != null) {
            resultMap.put("error", "filePath is empty");
            onListener.OnListener(GsonUtils.toJson(resultMap));
            return;
        }

        // 文件
        File file = new File(path);
        // The name sent with the file part is the last path segment, e.g. "/sdcard/DCIM/a.mp4"
        // gives "a.mp4" and, through getMimeTypeWithFileType, the type "video/mp4".
        String[] array = path.split("/");
        String filename = array[array.length - 1];
        String mimeType = getMimeTypeWithFileType(FileUtils.getFileExtension(filename));

        // 表单参数
        String mFormData = "";
        if (formData != null) {
            // Gson serialises the toString text as a JSON string literal, so the form part carries
            // it quoted and escaped rather than as a nested object.
            mFormData = GsonUtils.toJson(formData.toString());
        }


        // The request body is built from the File object rather than from a byte array, so the
        // file is not read into memory first.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
        // The multipart body holds three parts: the file under "file", the serialised form data
        // under "formData", and a plain text field named "Content-Type".
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileBody) // 文件
                .addFormDataPart("formData", mFormData) // 表单参数
                .addFormDataPart("Content-Type","application/x-www-form-urlencoded;charset=UTF-8")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers.headersMap))
                .post(requestBody)
                .build();

        // A new OkHttpClient is created for each call, so no connection pool or settings are
        // shared between uploads.
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; onFailure and onResponse later run on an OkHttp worker thread,
        // so a listener that touches views must switch to the main thread itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 联网失败
                LogUtil.e("上传",e.toString());
                if (onListener != null) {
                    resultMap.put("error", e.getMessage());
                    onListener.OnListener(GsonUtils.toJson(resultMap));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 联网成功
                if (onListener != null) {
                    // The body is forwarded for any HTTP status, including error codes, because
                    // only transport failures reach onFailure.
                    onListener.OnListener(response.body().string());
                }
            }
        });
    }

    /**
     * Chooses the MIME type by substring checks on the extension: "mp4" or "3gp" gives "video/mp4"
     * or "video/3gp", "mp3" gives "audio/mp3", "pdf" gives "application/pdf", and anything else,
     * e.g. "png", falls through to "image/png".
     */
    private static String getMimeTypeWithFileType(String type) {
        String mimeType = "";
        if (type.contains("mp4") || type.contains("3gp")) {
            mimeType = "video/" + type;
        } else if (type.contains("mp3")) {
            mimeType = "audio/" + type;
        } else if (type.contains("pdf")) {
            mimeType = "application/" + type;
        } else {
            mimeType = "image/" + type;
        }
        return mimeType;
    }


    /**
     * okgo上传媒体文件, 不支持from-data表单
     *
     * @param url     请求地址
     * @param path    文件地址
     * @param headers header参数
     * @param data    表单参数
     */
    public static void uploadFile(String url, String path, HttpHeaders headers, Object data, final onListener onListener) {
        // With no headers given, a JSON Content-Type is set, which matches the upJson body that
        // uploadMediaFile sends.
        if (headers == null) {
            headers = new HttpHeaders();
            headers.put("Content-Type", "application/json;charset=UTF-8");
        }

        HashMap resultMap = new HashMap();
        if (url == null && onListener != null) {
            resultMap.put("error", "url is empty");
            onListener.OnListener(GsonUtils.toJson(resultMap));
            return;
        }
        if (path == null && onListener != null) {
            resultMap.put("error", "filePath is empty");
            onListener.OnListener(GsonUtils.toJson(resultMap));
            return;
        }


        // The file is first decoded as a bitmap and re-encoded as JPEG at quality 100, so image
        // files are uploaded as JPEG bytes.
        Bitmap bitmap = CommonUtil.getDiskBitmap(path);
        byte[] fileData = ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100);
        // When the path does not decode as a bitmap, the raw file bytes are read instead; readFile
        // loads the whole file into one array.
        if (bitmap == null) {
            File file = new File(path);
            //（不支持大文件）
            fileData = UploadUtil.readFile(file);
        }
        if (fileData == null && onListener != null) {
            resultMap.put("error", "file is unreadable");
            onListener.OnListener(GsonUtils.toJson(resultMap));
            return;
        }

        // Passes the bytes and the original path on; the path is also used for the request tag and
        // for the "type" field.
        uploadMediaFile(fileData, url, path, headers, data, onListener);
    }


    /**
     * 上传媒体文件
     *
     * @param data     文件对应的二进制流
     * @param url      请求地址
     * @param path     文件路径
     * @param headers  header参数
     * @param formData 表单参数
     */
    private static void uploadMediaFile(byte[] data,
                                              String url,
                                              String path,
                                              HttpHeaders headers,
                                              Object formData,
                                              final onListener listener) {

        // The whole payload is Base64 text held in memory, about four thirds the size of the
        // bytes, e.g. 3 MB of data becomes roughly 4 MB of text.
        String imageBase64 = EncodeUtils.base64Encode2String(data);
        Map map = new HashMap();
        map.put("base64Data", imageBase64);
        if (formData != null) {
            map.put("formData", GsonUtils.toJson(formData.toString()));
        }
        // The type field is the lower-cased extension of the original path, e.g. "IMG_1.PNG" gives
        // "png", whatever bytes uploadFile actually encoded.
        String suffix = FileUtils.getFileExtension(path).toLowerCase();
        map.put("type", suffix);


        // Tagging the request with the path lets OkGo cancel it by that tag, and retryCount(3) has
        // OkGo retry a failed request up to three more times before onError.
        OkGo.<String>post(url)
                .tag(path)
                .retryCount(3)
                .headers(headers)
                .upJson(GsonUtils.toJson(map))
                .execute(new requestFinsishedHandler(listener));
    }


    /**
     * Adapts OkGo's StringCallback to onListener: the body, an error body or an error map goes to
     * OnListener, and upload progress goes to OnProgress.
     */
    private static class requestFinsishedHandler extends StringCallback {

        private final onListener listener;

        public requestFinsishedHandler(onListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart(com.lzy.okgo.request.base.Request<String, ? extends com.lzy.okgo.request.base.Request> request) {
            Log.e("upload", "开始");
        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
            // The body is the string OkGo converted in convertResponse, passed on unparsed.
            String json = response.body();
            if (listener != null) {
                listener.OnListener(json);
            }

        }

        @Override
        public void onCacheSuccess(com.lzy.okgo.model.Response<String> response) {
            Log.e("upload", "缓存 == " + response.toString());
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<String> response) {
            Log.e("upload", "失败 == " + response.toString());
            // The raw OkHttp response is null when the request never got an HTTP reply, e.g. on a
            // timeout, so that case is reported as {"error": message} instead.
            okhttp3.Response rawResponse = response.getRawResponse();
            try {
                // When a raw response exists, the server's error body is forwarded as it stands,
                // just as onSuccess forwards a success body.
                String json = rawResponse == null ? GsonUtils.toJson(java.util.Collections.singletonMap("error", response.message())) : rawResponse.body().string();
                if (listener != null) {
                    listener.OnListener(json);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    Map resultMap = new HashMap();
                    // A failure to read the error body is reported in a different shape, with code
                    // 99 and errorMessage, rather than an error key.
                    resultMap.put("code", 99);
                    resultMap.put("returnData", "");
                    resultMap.put("errorMessage", "数据转换失败");
                    listener.OnListener(GsonUtils.toJson(resultMap));
                }
            }
        }

        @Override
        public void onFinish() {
            Log.e("upload", "完成");
        }

        @Override
        public void uploadProgress(Progress progress) {
            Log.e("upload", "上传进度 == " + progress.currentSize);

            long currentSize = progress.currentSize;
            long totalSize = progress.totalSize;
            if (listener != null) {
                // Example: with 250 of 1000 bytes sent, the map holds totalUnitCount 1000,
                // completedUnitCount 250 and percent at the library's fraction for that point.
                Map progressMap = new HashMap();
                progressMap.put("totalUnitCount", totalSize);
                progressMap.put("completedUnitCount", currentSize);
                progressMap.put("percent", progress.fraction);
                listener.OnProgress(progressMap);
            }
        }

        @Override
        public void downloadProgress(Progress progress) {
            Log.e("upload", "下载进度");
        }

        @Override
        public String convertResponse(okhttp3.Response response) throws Throwable {
            // Delegates unchanged to StringCallback, which turns the response body into the string
            // that onSuccess later receives.
            return super.convertResponse(response);
        }
    }


    /**
     * 把文件转成Byte流
     */
    //（不支持大文件）
    public static byte[] readFile(File file) {
        // Reads the whole file into one array sized from the file length, which is cast to int. It
        // returns null when the file cannot be opened, and the file handle is closed in finally on
        // every path.
        RandomAccessFile cRandomFile = null;
        byte[] bFile = null;

        try {
            cRandomFile = new RandomAccessFile(file, "r");
            bFile = new byte[(int) cRandomFile.length()];
            cRandomFile.readFully(bFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cRandomFile);
        }
        return bFile;
    }

    /**
     * Closes the resource if it is not null and only prints any exception, so callers can use it
     * in finally blocks without a nested try.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 七牛云上传
     * @param path  文件地址
     * @param key   上传后的路径
     * @param listener  监听
     */
    public static void uploadQiNiu(String token, String path, String key, final onListener listener) {
        // The token check and the path check below return early only when a listener exists to
        // receive the error.
        Log.d("info ===",String.valueOf(path));

        // This map is created before the upload so that the completion handler can fill it with
        // either an error or the key and hash.
        HashMap resultMap = new HashMap();
        if (listener != null) {
            if (token == null || token.isEmpty()) {
                resultMap.put("error", "token is empty");
                listener.OnListener(GsonUtils.toJson(resultMap));
                return;
            }
        }
        if (path == null && listener != null) {
            resultMap.put("error", "path is empty");
            listener.OnListener(GsonUtils.toJson(resultMap));
            return;
        }

        // Sets a 20 connect timeout and a 60 response timeout, with uploads over HTTPS.
        Configuration config = new Configuration.Builder()
                .connectTimeout(20)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // Only the progress handler is supplied; the other upload options are left null or false.
        UploadOptions uploadOptions = new UploadOptions(null, null,
                false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                Log.i("qiniu", key + ": " + percent);
                // 在这里获取当前上传进度
                if (listener!=null){
                    // Unlike the OkGo paths, this map carries only completedUnitCount, holding the
                    // SDK's percent value rather than a byte count.
                    Map progress = new HashMap();
                    progress.put("completedUnitCount",percent);
                    listener.OnProgress(progress);
                }
            }
        }, null);


        // The file is uploaded from its path under the given key, authorised by the token; the
        // completion handler runs once, for success or failure.
        uploadManager.put(path, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {

                        if (listener != null){
                            // A null response body is reported as an upload failure; otherwise the
                            // key and hash returned by the server are copied into the result.
                            if (response == null){
                                resultMap.put("error","上传失败");
                            }else {
                                try {
                                    resultMap.put("key",response.get("key"));
                                    resultMap.put("hash",response.get("hash"));

                                } catch (JSONException e) {
                                    // A missing key or hash field is only printed, so the listener
                                    // may receive a map that lacks one or both entries.
                                    e.printStackTrace();
                                }
                            }
                            listener.OnListener(GsonUtils.toJson(resultMap));
                        }
                    }
                }, uploadOptions);
    }


    /**
     * 下载文件
     * @param urlString     下载文件地址
     * @param fileName      文件名字(不带后缀名)
     */
    public static void downloadWithFileName(String urlString, String fileName, final onListener listener) {
        // The same JSON object collects either the error or the success and path fields that are
        // sent to the listener.
        JsonObject jsonObject = new JsonObject();

        if (listener != null){
            if (urlString == null || urlString.isEmpty()){
                jsonObject.addProperty("error","url 不能为空");
                listener.OnListener(GsonUtils.toJson(jsonObject));
                return;
            }
        }
        String[] array = urlString.split("\\.");
        String fullName = fileName + "." + array[array.length - 1];

        String folder = PathUtils.getExternalDownloadsPath();
        // Names that resolve outside the downloads folder, e.g. "../x.apk", are rejected before
        // any request is sent.
        if (!isInsideFolder(folder, fullName)) {
            if (listener != null) {
                jsonObject.addProperty("error", "下载失败");
                listener.OnListener(GsonUtils.toJson(jsonObject));
            }
            return;
        }

        // The URL is the tag, so the download can be cancelled through OkGo by that URL.
        OkGo.<File>get(urlString)
                .tag(urlString)
                .execute(new FileCallback(folder, fullName) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        // 文件下载完成
                        LogUtils.e("下载文件成功DDDDD" + response.body().length());
                        String path = response.body().getAbsolutePath();
                        LogUtils.e("path == " + path);
                        //在这里如果是apk的话直接安装
                        if (path.endsWith("apk")){
                            InstallUtil.checkInstallPermission(ActivityUtils.getTopActivity(),
                                    new InstallUtil.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {
                                            // 去安装
                                            installApk(path);
                                        }

                                        @Override
                                        public void onDenied() {
                                            // When install permission is missing, the system
                                            // setting is opened, and installation goes ahead only
                                            // if permission is granted there.
                                            InstallUtil.openInstallPermissionSetting(ActivityUtils.getTopActivity(),
                                                    new InstallUtil.InstallPermissionCallBack() {
                                                        @Override
                                                        public void onGranted() {
                                                            // 去安装
                                                            installApk(path);
                                                        }

                                                        @Override
                                                        public void onDenied() {
                                                          LogUtils.e("用户取消权限");
                                                        }
                                                    });
                                        }
                                    });
                        }

                        // Success is reported as soon as the file is saved; it does not wait for
                        // the install, which runs through the permission callbacks.
                        if (listener != null){
                            jsonObject.addProperty("success","下载成功");
                            jsonObject.addProperty("path",path);
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        // The parent's error handling runs first, before the failure is logged and
                        // reported.
                        super.onError(response);
                        // 文件下载出错
                        LogUtils.e("下载文件出错DDDDD" + response.message());
                        if (listener != null){
                            jsonObject.addProperty("error","下载失败");
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                        }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        Log.d("看看", String.valueOf(progress.fraction));
                        long currentSize = progress.currentSize;
                        long totalSize = progress.totalSize;

                        // The same map shape as the upload progress is used: total bytes, received
                        // bytes and the library's fraction.
                        if (listener != null) {
                            Map progressMap = new HashMap();
                            progressMap.put("totalUnitCount", totalSize);
                            progressMap.put("completedUnitCount", currentSize);
                            progressMap.put("percent", progress.fraction);
                            listener.OnProgress(progressMap);
                        }

                        LogUtils.e("文件总大小" + totalSize);
                        LogUtils.e("文件下载的进度DDDDD" + currentSize);
                    }
                });
    }

    /**
     * 下载安装包
     */
    public static void downloadUpdate(String url, final onListener listener) {

        JsonObject jsonObject = new JsonObject();

        if (listener != null){
            if (url == null || url.isEmpty()){
                jsonObject.addProperty("error","url 不能为空");
                listener.OnListener(GsonUtils.toJson(jsonObject));
                return;
            }
        }

        String[] strings = url.split("/");

        String fileName = strings[strings.length - 1];

        // Unlike downloadWithFileName, which writes to the shared downloads folder, this writes to
        // the app's own external download folder.
        String folder = PathUtils.getExternalAppDownloadPath();
        // The same containment check as in downloadWithFileName rejects names such as "../x.apk".
        if (!isInsideFolder(folder, fileName)) {
            if (listener != null) {
                jsonObject.addProperty("error", "下载失败");
                listener.OnListener(GsonUtils.toJson(jsonObject));
            }
            return;
        }

        OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(folder, fileName) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        // 文件下载完成
                        LogUtils.e("下载文件成功DDDDD" + response.body().length());
                        String path = response.body().getAbsolutePath();
                        LogUtils.e("path == " + path);

                        if (path.endsWith("apk")){
                            InstallUtil.checkInstallPermission(ActivityUtils.getTopActivity(),
                                    new InstallUtil.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {
                                            // 去安装
                                            installApk(path);
                                        }

                                        @Override
                                        public void onDenied() {
                                            InstallUtil.openInstallPermissionSetting(ActivityUtils.getTopActivity(),
                                                    new InstallUtil.InstallPermissionCallBack() {
                                                        @Override
                                                        public void onGranted() {
                                                            // 去安装
                                                            installApk(path);
                                                        }

                                                        @Override
                                                        public void onDenied() {
                                                            LogUtils.e("用户取消权限");
                                                        }
                                                    });
                                        }
                                    });
                        }

                        // As in downloadWithFileName, success is reported right after saving,
                        // whatever the later install outcome.
                        if (listener != null){
                            jsonObject.addProperty("success","下载成功");
                            jsonObject.addProperty("path",path);
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        super.onError(response);
                        // 文件下载出错
                        LogUtils.e("下载文件出错DDDDD" + response.message());
                        if (listener != null){
                            jsonObject.addProperty("error","下载失败");
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        Log.d("看看", String.valueOf(progress.fraction));
                        long currentSize = progress.currentSize;
                        long totalSize = progress.totalSize;
                        if (listener != null) {
                            Map progressMap = new HashMap();
                            progressMap.put("totalUnitCount", totalSize);
                            progressMap.put("completedUnitCount", currentSize);
                            progressMap.put("percent", progress.fraction);
                            listener.OnProgress(progressMap);
                        }

                        LogUtils.e("文件总大小" + totalSize);
                        LogUtils.e("文件下载的进度DDDDD" + currentSize);
                    }
                });
    }

    /**
     * 判断文件名是否位于目标文件夹内
     */
    private static boolean isInsideFolder(String folder, String name) {
        // A null or empty name is accepted without resolving any path.
        if (name == null || name.isEmpty()) {
            return true;
        }
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links, so the parent
            // chain is compared against the real folder location.
            File base = new File(folder == null ? "" : folder).getCanonicalFile();
            File parent = new File(base, name).getCanonicalFile().getParentFile();
            // Walks up from the file's parent to the root, e.g. folder "/sdcard/Download" with
            // "a.apk" matches at once, while "../a.apk" resolves under "/sdcard" and never reaches
            // the folder.
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        } catch (IOException e) {
            // A path that cannot be resolved falls through to false, so the download is refused.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 去安装
     */
    private static void installApk(String path) {
        // Installs through the top activity; success and failure are only logged, and the listener
        // is not told.
        InstallUtil.installAPK(ActivityUtils.getTopActivity(), path, new InstallUtil.InstallCallBack() {

            @Override
            public void onSuccess() {
                Log.d("kuang", "正在安装");

            }

            @Override
            public void onFail(Exception e) {
                Log.d("kuang", "安装失败" + e.toString());
            }
        });
    }
}
