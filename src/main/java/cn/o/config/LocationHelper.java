/*
 * Wraps a Baidu LocationClient bound to the application context. The listener is registered once
 * at construction, start() applies a fixed option set and requests a fix, and stop() halts updates
 * but leaves the listener registered, so start() can run again.
 */
package cn.o.config;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public final class LocationHelper {
    private LocationClient locationClient = null;
    private BDLocationListener listener = null;

    public LocationHelper(Context context, BDLocationListener locationListener) {

        // The client holds the application context, not the caller's context.
        this.locationClient = new LocationClient(context.getApplicationContext());
        this.listener = locationListener;
        locationClient.registerLocationListener(listener);
    }

    public final void start() {
        if (locationClient != null) {
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setAddrType("all");
            option.setCoorType("bd09ll");
            // The scan span is in milliseconds, so fixes repeat about every 5 seconds.
            option.setScanSpan(5000);
            option.disableCache(true);
            option.setPoiNumber(5);
            option.setPoiDistance(1000.0F);
            option.setPoiExtraInfo(true);
            option.setPriority(1);
            locationClient.setLocOption(option);
            locationClient.start();
            // If the client does not yet report itself started, start() is called a second time
            // before the request.
            if (locationClient.isStarted())
                locationClient.requestLocation();
            else {
                locationClient.start();
                locationClient.requestLocation();
            }
        }
    }

    public final void stop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    public final LocationClient getLocationClient() {
        return this.locationClient;
    }
}
