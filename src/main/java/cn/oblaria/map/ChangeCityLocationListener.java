package cn.oblaria.map;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import cn.o.android.search.request.CityByCoorRequest;

/**
 * Receives the device location on the change-city screen and requests the city at those
 * coordinates; the reply (type 14) switches to that city.
 */
public final class ChangeCityLocationListener implements BDLocationListener {

    /**
     * Reference to the change-city screen.
     */
    final ChangeCityActivity activity;

    public ChangeCityLocationListener(final ChangeCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveLocation(final BDLocation location) {
        // Location updates stop after the first fix, so each tap on "my location" gives one result.
        if (this.activity.locator.getLocationClient() != null) {
            this.activity.locator.getLocationClient().stop();
        }
        // The client was stopped above even when location is null. In that case no request is
        // made, and no further fix arrives until the client is started again.
        if (location != null) {
            // Latitude comes first. "" + double uses Double.toString, which switches to exponent
            // form below 0.001: 0.0005 gives "5.0E-4".
            this.activity.mapDataLoader.requestCityByCoor(new CityByCoorRequest(
                    "" + location.getLatitude(), "" + location.getLongitude()));
        }
    }

    /**
     * POI locations are not used.
     */
    @Override
    public final void onReceivePoi(final BDLocation poiLocation) {

    }
}
