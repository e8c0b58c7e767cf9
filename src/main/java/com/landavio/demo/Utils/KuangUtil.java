/*
 * Static helpers that let the JS bridge reach device features. They return device, network and
 * clipboard details as Gson JsonObjects or Maps, manage push tags, open links and map apps, save
 * photos, keep values in the disk cache, and change screen brightness. Most calls look up the
 * foreground Activity through ActivityUtils.getTopActivity(), so they expect an activity on
 * screen. Network and foreground/background events all go to the one static onListener set by
 * setListener. savePhoto reports through its own listener but counts finished downloads in the
 * shared static index.
 */
package com.landavio.demo.Utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.apkfuns.jsbridge.module.JBMap;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.BrightnessUtils;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.VibrateUtils;
import com.google.gson.JsonObject;
import com.pushservice.PushClient;
import com.skl.permissionlib.PermissionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KuangUtil {

    /**
     * Reported by getDeviceInfo and written into each launch-history entry by setLauchHistory.
     */
    public static String kuangVersion = "2.2.3";
    /**
     * Single shared receiver for both network and app-status events; replacing it redirects every
     * listener already registered, and while it is null those events are dropped.
     */
    private static onListener mListener;
    private static OnPageStateChangeListener onPageStateChangeListener;
    private static NetworkUtils.OnNetworkStatusChangedListener networkListener;
    /**
     * Keyed by the caller's tag so removeAppStatusChangedListener can hand AppUtils the exact
     * instance it registered.
     */
    private static final Map<String, Utils.OnAppStatusChangedListener> appStatusListeners = new HashMap<>();
    public static void setListener(onListener mListener) {
        KuangUtil.mListener = mListener;
    }
    public static void setPageStateChangeListener(OnPageStateChangeListener mListener) {
        onPageStateChangeListener = mListener;
    }
    public static OnPageStateChangeListener getPageStateChangeListener() {
        return onPageStateChangeListener;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the running app's ApplicationInfo; any exception, such as
     * no activity being on top, yields false.
     */
    public static boolean isDebug(){
        try {
            return 0 != (ActivityUtils.getTopActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        }catch (Exception e){
            return false;
        }
    }

    public static String getAppVerion(){
        return AppUtils.getAppVersionName();
    }

    public static void setNotificationTag(String tag){
        PushClient.addTag(tag);
    }

    public static void deleteNotificationTag(String tag){
        PushClient.deleteTag(tag);
    }

    public static void unregisterPush(){
        PushClient.unregister();
    }

    /**
     * Builds a raw HashMap, then round-trips it through Gson JSON to get a JsonObject, so booleans
     * such as IsEmulator stay JSON booleans and the Locale is serialized by Gson.
     */
    public static JsonObject getDeviceInfo(){
        Map map = new HashMap();
        map.put("DeviceUniqueID",DeviceUtils.getUniqueDeviceId());
        map.put("DeviceName", Build.DEVICE);
        map.put("DeviceManufacturer",Build.MANUFACTURER);
        map.put("DeviceBrand",Build.BRAND);
        map.put("DeviceModel",DeviceUtils.getModel());
        map.put("DeviceID",Build.ID);
        // A null locale is reported as an empty string so the DeviceLocale key is always present.
        if(ActivityUtils.getTopActivity().getResources().getConfiguration().locale!=null){
            map.put("DeviceLocale",ActivityUtils.getTopActivity().getResources().getConfiguration().locale);
        }else{
            map.put("DeviceLocale","");
        }
        map.put("SystemName","Android");
        map.put("SystemVersion",DeviceUtils.getSDKVersionName());
        map.put("AppVersion",AppUtils.getAppVersionName());

        map.put("BundleId",AppUtils.getAppPackageName());
        map.put("buildVersion",AppUtils.getAppVersionCode());
        map.put("kuangVersion",kuangVersion);
        map.put("UserAgent",UserAgentUtil.getUserAgent());
        map.put("Timezone",getTimeZone());
        // Status bar height comes in pixels and is converted to dp against the top activity's
        // display.
        map.put("StatusBarHeight", CommonUtil.px2dip(ActivityUtils.getTopActivity(),BarUtils.getStatusBarHeight()));
        map.put("IsEmulator",DeviceUtils.isEmulator());
        map.put("IsTablet",DeviceUtils.isTablet());
        // Always 0 here; the key exists only so the field is present.
        map.put("homeIndicatorHeight",0);


        return GsonUtils.fromJson(GsonUtils.toJson(map), JsonObject.class);
    }

    /**
     * Returns the zone ID of the default calendar, for example "Asia/Shanghai", not an offset.
     */
    public static String getTimeZone() {
        return Calendar.getInstance().getTimeZone().getID();
    }

    /**
     * Replaces the primary clip with a plain-text clip under a fixed label.
     */
    public static void setClipeBoardContent(String text){
        ClipboardManager clipboard = (ClipboardManager)ActivityUtils.getTopActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label",text);
        clipboard.setPrimaryClip(clipData);
    }
    /**
     * Returns {"data": text} from the first clip item. With no clip, no items, or an item with no
     * text, data stays a single space " ", never an empty string.
     */
    public static JsonObject getClipeBoardContent(){
        ClipboardManager clipboard = (ClipboardManager)ActivityUtils.getTopActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        String data = " ";
        if(clipData!=null&&clipData.getItemCount()>0){
            ClipData.Item item = clipData.getItemAt(0);
            if(item!=null){
                CharSequence str = item.getText();
                if (str != null) data = str.toString();
            }
        }else{
            data= " ";
        }
        JsonObject object = new JsonObject();
        object.addProperty("data", data);
        return object;
    }


    public static JsonObject getNetworkInfo(){
        // The NetworkType enum name is lowercased and its "network_" prefix removed, e.g.
        // NETWORK_WIFI becomes "wifi".
        String network = NetworkUtils.getNetworkType().name().toLowerCase().replace("network_","");
        Map map = new HashMap();
        map.put("type",network);
        return GsonUtils.fromJson(GsonUtils.toJson(map), JsonObject.class);
    }


    /**
     * Removes any earlier listener first, so only one is registered at a time. The single map
     * captured here is reused and changed in place on every callback, so the receiver gets the
     * same Map object each time.
     */
    public static void addNetworkListener(){
        removeNetWorkListener();
        Map map = new HashMap();
        networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
                // A disconnect is reported as "unknown" without asking NetworkUtils again.
                map.put("type","unknown");
                if(mListener!=null) mListener.OnListener(map);
            }

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                // Ignores the networkType argument and asks NetworkUtils for the current type,
                // named as in getNetworkInfo.
                String network = NetworkUtils.getNetworkType().name().toLowerCase().replace("network_","");
                map.put("type",network);
                if(mListener!=null) mListener.OnListener(map);
            }
        };
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    public static void removeNetWorkListener(){
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }

    /**
     * Each call registers a new listener that shares one map between its two callbacks and sends
     * {"appState": "active"} or {"appState": "background"} to the shared mListener.
     */
    public static void addAppStatusChangedListener(String tag){
        Map map = new HashMap();
        Utils.OnAppStatusChangedListener listener = new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                map.put("appState","active");
                if(mListener!=null) mListener.OnListener(map);
            }
            @Override
            public void onBackground(Activity activity) {
                map.put("appState","background");
                if(mListener!=null) mListener.OnListener(map);
            }
        };
        appStatusListeners.put(tag, listener);
        AppUtils.registerAppStatusChangedListener(listener);
    }
    public static void removeAppStatusChangedListener(String tag){
        // Removing the entry and unregistering happen together, so the tag can be used again
        // afterwards.
        AppUtils.unregisterAppStatusChangedListener(appStatusListeners.remove(tag));
    }




    /**
     * Returns an empty map once a link has been handed to openLink, or a map with one "fail" entry
     * when jsData is null or the target app is unknown or not installed. The value of "target" is
     * compared exactly, so "baidumap", "amap" and "qqmap" must match that case.
     */
    public static Map openMap(JBMap jsData){
        Map map = new HashMap();
        if(jsData==null){
            map.put("fail","参数为空");
            return  map;
        }
        String target = jsData.getString("target");
        String address = jsData.getString("address");
        String latitude = jsData.getString("latitude");
        String longitude = jsData.getString("longitude");
        String link = "";
        if(target.equals("baidumap") && CommonUtil.isBaiduMapClientInstalled(ActivityUtils.getTopActivity())){
            link = "baidumap://map/geocoder?src="+AppUtils.getAppName()+"&address="+address;
        } else if(target.equals("amap") && CommonUtil.isAMapClientInstalled(ActivityUtils.getTopActivity())){
            link = "androidamap://viewMap?sourceApplication="+AppUtils.getAppName()+"&poiname="+address+"&lat="+latitude+"&lon="+longitude+"&zoom=17&dev=0";
        } else if(target.equals("qqmap") && CommonUtil.isTencentMapClientInstalled(ActivityUtils.getTopActivity())){
            link = "qqmap://map/routeplan?type=drive&from=清华&fromcoord=39.994745,116.247282&to=怡和世家&tocoord=39.867192,116.493187&referer=YOUR_QQMAP_KEY";
        }else{
            map.put("fail",target+": 没有找到此应用");
            return  map;
        };
        // The map stays empty even if openLink finds no activity for the link.
        openLink(link);
        return map;
    }


    /**
     * Only the exact keys "wechat", "qq" and "sinaWeibo" are checked; any other value returns
     * false.
     */
    public static boolean checkThirdInstalled(String jsData){
        if(jsData.equals("wechat")){
            return CommonUtil.isWechatInstalled(ActivityUtils.getTopActivity());
        }else if(jsData.equals("qq")){
            return CommonUtil.isQQClientInstalled(ActivityUtils.getTopActivity());
        }else if(jsData.equals("sinaWeibo")){
            return CommonUtil.isWeiboInstalled(ActivityUtils.getTopActivity());
        }
        return false;
    }

    public static void openLink(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws for a scheme no app handles; such links are dropped without any report.
        if (intent.resolveActivity(ActivityUtils.getTopActivity().getPackageManager()) != null) {
            ActivityUtils.getTopActivity().startActivity(intent);
        }

    }
    /**
     * Shared by every savePhoto call: it counts downloads that succeeded and is reset to 0 when a
     * failure or completion is reported.
     */
    static int index;
    /**
     * Downloads each URL through DownloadImageUtil. The no-argument Handler binds to the calling
     * thread's Looper, so savePhoto must run on a thread that has one, and the listener runs
     * there. An empty list sends no messages, so the listener is never called.
     */
    public static void savePhoto(List<String> list, boolean encode,onListener listener){
        if(PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")){

            Handler handler = new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if(listener!=null){
                        Map map = new HashMap();
                        // A null uri means that download failed; that message's arg1 stays 0.
                        if(msg.obj==null){
                            map.put("msg","图片下载失败");
                            index = 0;
                            listener.OnListener(map);
                        }
                        // Completion is found when the running count reaches the list size. For
                        // example, three URLs that all succeed send arg1 values 1, 2 and 3, and
                        // the third reports completion.
                        if(msg.arg1==list.size()){
                            map.put("msg","保存完成");
                            index = 0;
                            listener.OnListener(map);
                        }
                    }
                }
            };

            for (String item : list) {
                Log.d("image",item);
                new DownloadImageUtil().donwloadImg(item, true, encode, new DownloadImageUtil.onListener() {
                    @Override
                    public void OnListener(Uri uri, Bitmap bitmap) {
                        Message message = new Message();
                        message.obj = uri;
                        if(uri!=null){
                            // Only successful downloads raise the counter, so each success message
                            // carries its position in finish order.
                            index += 1;
                            message.arg1 = index;
                        }
                        handler.sendMessage(message);
                    }
                });
            }
        }else{
            // Shows the permission request and at once reports "no permission"; nothing here waits
            // for the grant or retries the save.
            PermissionUtil.builder(ActivityUtils.getTopActivity()).addPerName("保存图片到相册需要您授权").execute();
            if(listener != null){
                Map map = new HashMap();
                map.put("msg","没有权限");
                listener.OnListener(map);
            }
        }
    }






    public static long isFirstLauch(){
        // SPUtils.getLong returns -1 when the "isFirst" key has never been written.
        return SPUtils.getInstance().getLong("isFirst");
    }


    public static List getLauchHistory(){
        return AppPreferences.getListData("lauchHistory", JsonObject.class);
    }


    /**
     * Each call appends one {version, time} entry to the stored list and writes the whole list
     * back.
     */
    public static void setLauchHistory(){
        List list = getLauchHistory();
        if(list == null||list.size()<=0){
            list = new ArrayList();
        }
        JsonObject map = new JsonObject();
        map.addProperty("version",kuangVersion);
        map.addProperty("time", CommonUtil.getTimestamp());
        list.add(map);
        AppPreferences.putListData("lauchHistory",list);
    }
    public static void setStorage(String key,Object data){
        // Clearing first keeps an older value of another type from being found by getStorage.
        // Types not listed below, such as Integer or a List that is not an ArrayList, are not
        // stored, so the key ends up empty.
        clearStorage(key);
        if(data instanceof String){
            CacheDiskUtils.getInstance().put(key,(String) data);
        }else if(data instanceof Boolean){
            CacheDiskUtils.getInstance().put(key,(Boolean) data);
        }else if(data instanceof Map){
            // A Map is stored as a JSONObject and an ArrayList as a JSONArray, which getStorage
            // reads back with its first two lookups.
            CacheDiskUtils.getInstance().put(key,new JSONObject((Map) data));
        }else if(data instanceof byte[]){
            CacheDiskUtils.getInstance().put(key,(byte[]) data);
        }else if(data instanceof ArrayList){
            CacheDiskUtils.getInstance().put(key,new JSONArray((ArrayList) data));
        }else if(data instanceof Double){
            // Boolean and Double go through the cache's Serializable overload, so getStorage finds
            // them with getSerializable.
            CacheDiskUtils.getInstance().put(key,(Double) data);
        }


    }

    public static Map getStorage(String key){
        Map map = new HashMap();
        //按数据类型逐一查找，setStorage只留最后保存的一种
        Object value = CacheDiskUtils.getInstance().getJSONObject(key);
        if (value == null) value = CacheDiskUtils.getInstance().getJSONArray(key);
        if (value == null) value = CacheDiskUtils.getInstance().getString(key);
        if (value == null) value = CacheDiskUtils.getInstance().getSerializable(key);
        // A key with nothing stored gives {"value": null}.
        map.put("value",value);
        return map;
    }

    public static void clearStorage(String  key){
        CacheDiskUtils.getInstance().remove(key);
    }

    public static int getBrightness(){
        return BrightnessUtils.getBrightness();
    }

    /**
     * Expects a fraction from 0 to 1 and scales it to 0 to 255 with truncation, e.g. 0.5 becomes
     * 127. Auto brightness is turned off first so the manual level takes effect.
     */
    public static void setBrightness(Double data){
        if (BrightnessUtils.isAutoBrightnessEnabled()) {
            BrightnessUtils.setAutoBrightnessEnabled(false);
        }
        BrightnessUtils.setBrightness((int) (data*255));
    }

    public static void vibrator(){
        // Vibrates once for 500 ms.
        VibrateUtils.vibrate(500);
    }
    /**
     * Receives event and result payloads as raw Maps.
     */
    public interface onListener {
        void OnListener(Map map);
    }
    /**
     * Stored and returned by KuangUtil, but never called by it.
     */
    public interface OnPageStateChangeListener {
        void onChange(String type);
    }
}
