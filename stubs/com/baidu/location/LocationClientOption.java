// Stand-in for the unserved location service (com.baidu.location): the request options; those Android's LocationManager has no use for are kept only.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    boolean isNeedAddress;
    boolean isNeedAltitude;

    public enum LocationMode {
        Hight_Accuracy
    }

    /**
     * The mode is ignored; the sources come only from setOpenGps, whereas the Baidu SDK chooses
     * its sources from this mode.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        // 设备给出的坐标为 wgs84，此替身不换算
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeed) {
    }

    public void setNeedDeviceDirect(boolean isNeed) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean isNeed) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        this.isNeedAltitude = isNeedAltitude;
    }

    public void setOpenAutoNotifyMode() {
    }

    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
    }
}
