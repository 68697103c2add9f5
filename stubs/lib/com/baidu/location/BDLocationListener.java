package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device location service; not served by any registry here): told each fix.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /**
     * Never called by this LocationClient.
     */
    void onReceivePoi(BDLocation location);
}
