package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device location service; not served by any registry here): how fixes are taken: the GPS, every scanSpan ms.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    int scanSpan = 1000;

    /**
     * Mode, GPS, coordinate type and simulation settings are all ignored here.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
