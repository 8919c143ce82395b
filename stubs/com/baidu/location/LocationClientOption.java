// Stand-in for Baidu location's LocationClientOption (a device service, not served by any registry): the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    int scanSpan;

    /** Hight_Accuracy: GPS (when opened) and network providers both. */
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    // Android's own fixes are WGS84 with no address or POIs and no cache of Baidu's: these have no effect.
    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void disableCache(boolean disable) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }
}
