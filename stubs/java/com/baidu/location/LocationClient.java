/*
 * The location SDK's client (com.baidu.location), reduced to what the app calls. It
 * reports the last known location of Android's LocationManager (GPS first, then network) to
 * each registered listener on the main thread, on start() and requestLocation(); nothing when
 * there is no fix or the client is stopped.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started)
            report();
    }

    private void report() {
        mainHandler.post(new Runnable() {
            public void run() {
                Location fix = lastKnownLocation();
                if (fix == null)
                    return;
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    // A listener may stop the client; later reports of this round are dropped.
                    if (!started)
                        return;
                    listener.onReceiveLocation(new BDLocation(fix.getLatitude(), fix.getLongitude()));
                }
            }
        });
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return null;
        try {
            Location fix = null;
            if (option == null || option.openGps)
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null)
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return fix;
        } catch (SecurityException e) {
            return null;
        }
    }
}
