/*
 * Starts Baidu location SDK updates and passes the first fix, as a nested Map, to a static
 * listener. initLocationOption checks three location and Wi-Fi permissions. When any is missing it
 * asks for them and returns without starting, so the caller must call it again after the grant.
 * Otherwise it creates a client on the top activity, registers MyLocationListener and starts it.
 * The listener turns the BDLocation into a map of metadata plus a "coords" sub-map, stops the
 * shared client and only then notifies the listener.
 */
package com.landavio.demo.Utils;

import android.Manifest;
import android.provider.Settings;

import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.skl.permissionlib.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class LocationUtil {
    /**
     * One shared receiver for location results; while it is null, fixes are computed and dropped.
     */
    private static onListener mListener;
    public static void setListener(onListener mListener) {
        LocationUtil.mListener = mListener;
    }
    /**
     * Static so MyLocationListener can stop it; each successful initLocationOption call replaces
     * it with a new client.
     */
    private static LocationClient locationClient;
    private static MyLocationListener myLocationListener;
    public static void initLocationOption() {
//是用百度地图进行定位
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE};
        if (!PermissionUtils.isGranted(perms)) {
            PermissionUtil.builder(ActivityUtils.getTopActivity()).addPerName("定位需要您授权").addPermissions(perms).execute();
            return;
        }
        locationClient = new LocationClient(ActivityUtils.getTopActivity());
        LocationClientOption mOption = new LocationClientOption();
        myLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(myLocationListener);
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        mOption.setCoorType("GCJ02");//可选，默认gcj02，设置返回的定位结果坐标系
        // Asks for a fix every 1000 ms, but the listener stops the client after its first result.
        mOption.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔
        mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mOption.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        mOption.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
        mOption.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S1次频率输出GPS结果
        mOption.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即设置为true
        mOption.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        mOption.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        mOption.setOpenGps(true);//可选，默认false,设置是否开启Gps定位
        mOption.setIsNeedAltitude(false);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        mOption.setOpenAutoNotifyMode();//可选，设置开启主动通知模式
        mOption.setOpenAutoNotifyMode(3000, 1, 1);//可选，设置开启主动通知模式


        locationClient.setLocOption(mOption);
        locationClient.start();
    }



    public static class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            double latitude = bdLocation.getLatitude();    //获取纬度信息
            double longitude = bdLocation.getLongitude();    //获取经度信息
            float radius = bdLocation.getRadius();    //获取定位精度，默认值为0.0f
            String coorType = bdLocation.getCoorType();//获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
            int errorCode = bdLocation.getLocType();
            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的常量定义部分
            float speed = bdLocation.getSpeed();
            float heading = bdLocation.getDirection();
            double altitude = bdLocation.getAltitude();
            // Whether mock locations are allowed comes from the system secure setting, not from
            // the fix, and is false when the setting is missing.
            boolean isMocked = (Settings.Secure.getInt(ActivityUtils.getTopActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0);//判断是否开启虚拟定位
            Address address = bdLocation.getAddress();
            Map map = new HashMap();
            map.put("mocked",isMocked);
            map.put("timestamp",System.currentTimeMillis());
            map.put("coorType",coorType);
            // getLocType mixes the kind of fix with error codes, so the caller must read this
            // value to tell a real fix from a failure.
            map.put("errorCode",errorCode);
            Map coords = new HashMap();
            coords.put("speed",speed);//当前速度
            coords.put("heading",heading);//方向
            coords.put("accuracy",radius);//定位精度
            coords.put("longitude",longitude);//经度
            coords.put("latitude",latitude);//纬度
            coords.put("altitude",altitude);//海拔

            // Address fields are filled because setIsNeedAddress(true) was set above; the
            // street-level values come from the address object as provided.
            coords.put("country",address.country);
            coords.put("province",address.province);
            coords.put("city",address.city);
            coords.put("street",address.street);
            coords.put("streetNumber",address.streetNumber);
            coords.put("address",address.address);
            coords.put("district",address.district);
            map.put("coords",coords);

            // Stops before notifying, so each start delivers one report to mListener.
            locationClient.stop();//停止定位

            if(mListener!=null) mListener.OnListener(map);


        }
    }
    /**
     * Receives the location map built in onReceiveLocation.
     */
    public interface onListener {
        void OnListener(Map map);
    }
}
