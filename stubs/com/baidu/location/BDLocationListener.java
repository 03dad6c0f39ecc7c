// Stand-in for the Baidu location SDK (a device service, not served): the listener of location
// fixes. Plain stand-in.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String s, int i);
}
