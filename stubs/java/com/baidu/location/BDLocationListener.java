/*
 * The location SDK's listener interface (com.baidu.location), reduced to the members the app
 * calls.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
