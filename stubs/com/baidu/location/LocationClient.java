// Stand-in for the unserved location service (com.baidu.location): hands on to Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    // 低版本系统的 LocationListener 没有默认方法，逐个实现
    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** 向设备已开启的定位源请求位置，设备已有的位置先给出 */
    public void start() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        Location last = null;
        for (String provider : providers) {
            if (!manager.isProviderEnabled(provider)) continue;
            // scanSpan goes straight in as the minimum time, so 0 keeps updates coming as often as
            // the device gives them; in the Baidu SDK a span below 1000 ms means a single
            // location.
            manager.requestLocationUpdates(provider, option.scanSpan, 0, deviceListener, Looper.getMainLooper());
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
        }
        if (last != null) deliver(last);
    }

    public void stop() {
        manager.removeUpdates(deviceListener);
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation(location, option.isNeedAltitude, option.isNeedAddress ? address(location) : new Address());
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private Address address(Location location) {
        Address address = new Address();
        try {
            List<android.location.Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                android.location.Address a = list.get(0);
                address.country = a.getCountryName();
                address.province = a.getAdminArea();
                address.city = a.getLocality();
                address.district = a.getSubLocality();
                address.street = a.getThoroughfare();
                address.streetNumber = a.getSubThoroughfare();
                address.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            }
        } catch (Exception e) {
            // 没有地址服务时地址留空
        }
        return address;
    }
}
