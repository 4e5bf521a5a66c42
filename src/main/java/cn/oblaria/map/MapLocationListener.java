package cn.oblaria.map;

import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import cn.o.android.search.request.CityByCoorRequest;
import cn.o.android.util.DialogUtil;

/**
 * Receives the device location and requests the city at those coordinates.
 */
public final class MapLocationListener implements BDLocationListener {

    /**
     * Reference to the main app.
     */
    final OcnMapActivity activity;

    /**
     * Create a new instance of the map location listener
     *
     * @param activity The Main Activity.
     */
    public MapLocationListener(final OcnMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveLocation(final BDLocation location) {
        // Location updates stop after the first fix, so each request gives one result.
        if (this.activity.locationHelper != null) {
            if (this.activity.locationHelper.getLocationClient() != null) {
                this.activity.locationHelper.getLocationClient().stop();
            }
        }
        if (location != null) {
            // Concatenation never yields null, so the blank check below is a guard on the text
            // form only.
            String latitude = "" + location.getLatitude();
            String longitude = "" + location.getLongitude();
            if (!DialogUtil.isBlank(latitude)
                    && !DialogUtil.isBlank(longitude)) {
                // The city lookup is sent only once the map is built.
                if (this.activity.sharedMap != null) {
                    this.activity.searchClient.requestCityByCoor(
                            new CityByCoorRequest(latitude, longitude));
                }
            } else {
                Toast.makeText(this.activity, R.string.location_progress, Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * POI locations are not used.
     */
    @Override
    public final void onReceivePoi(final BDLocation poiLocation) {

    }
}
