// Stand-in for the unserved location service (com.baidu.location): a location from Android's LocationManager.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;
    private final boolean withAltitude;
    private final Address address;

    BDLocation(Location location, boolean withAltitude, Address address) {
        this.location = location;
        this.withAltitude = withAltitude;
        this.address = address;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * getCoorType below is always wgs84 because the device coordinates are passed through, whereas
     * the Baidu SDK converts to the type set in the option, such as bd09ll.
     */
    public float getRadius() {
        return location.getAccuracy();
    }

    public String getCoorType() {
        return "wgs84";
    }

    /** 0: 定位成功 */
    public int getLocType() {
        // Fixed at 0 here, whereas the Baidu SDK returns a code that tells how the fix was made or
        // why it failed.
        return 0;
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public double getAltitude() {
        return withAltitude ? location.getAltitude() : 0;
    }

    public Address getAddress() {
        return address;
    }
}
