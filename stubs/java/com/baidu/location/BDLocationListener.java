/*
 * Stand-in for the location SDK's listener interface (com.baidu.location), which no registry
 * serves: only the members the app calls.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
