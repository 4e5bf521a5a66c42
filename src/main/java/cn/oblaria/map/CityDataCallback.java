/*
 * Handles the city lookup result of type 14 by parsing the mapData object from the body. When its
 * mapId differs from the current map, it switches the activity to that map: it sets mapId,
 * mapLevel and the center, saves city, map and base in the app state, and calls initMap. It then
 * stores the located point and, if the shared map exists, marks it and moves there. A body that
 * cannot be parsed shows an HTTP error with the max age; a failure while reading the fields shows
 * one with Integer.MAX_VALUE.
 */
package cn.oblaria.map;

import android.graphics.Point;
import android.widget.Toast;

import cn.o.android.map.geometry.Point2;
import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;
import cn.o.config.Constants;
import cn.o.config.MapCity;

import org.json.JSONException;
import org.json.JSONObject;

final class CityDataCallback implements SearchCallback {

    /**
     * The main app.
     */
    final OcnMapActivity activity;


    /**
     * Creates a new instance of CityDataCallback
     */
    private CityDataCallback(final OcnMapActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read. It only gives the package a constructor while the
     * one-argument one stays private.
     */
    CityDataCallback(final OcnMapActivity activity, final byte ignored) {
        this(activity);
    }


    @Override
    public final void onResult(final SearchResult result) {
        // Only type 14 is handled; other result types are ignored.
        switch (result.getType()) {
            case 14:
                // dismiss the progress dialog
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.cancel();
                }
                // response ends as null when the body or its mapData member cannot be parsed,
                // which skips the rest of this case.
                JSONObject response = null;
                try {
                    response = new JSONObject(result.getBody());
                    response = response.getJSONObject("mapData");
                } catch (JSONException e) {
                    e.printStackTrace();
                    response = null;
                    DialogUtil.showHttpError(this.activity, result.getMaxAge());
                }
                if (response != null) {
                    try {
                        int mapId = response.getInt("mapId");

                        // If the located map is already current, the map is not rebuilt and only
                        // the location point is updated.
                        if (this.activity.appState.getCurrentMapId() != mapId) {
                            Toast
                                    .makeText(
                                            this.activity.context,
                                            "你所在城市为" + response.getString("cityName") + ", 正在为您切换...",
                                            Toast.LENGTH_LONG).show();

                            this.activity.mapId = mapId;

                            // The city is looked up by cityId in the app state first. When that
                            // gives null, Constants.sourceMap keyed by mapId is the fallback.
                            MapCity mapCity = this.activity.appState
                                    .loadCity(response.getInt("cityId")+"");
                            if (mapCity==null && Constants.sourceMap !=null) {
                                mapCity = (MapCity) Constants.sourceMap
                                        .get(mapId);
                            }

                            // Map 1 opens at level 4 and any other map at level 3. The level must
                            // be set before the projection below uses it.
                            if (this.activity.mapId == 1) {
                                this.activity.mapLevel = 4;
                            } else {
                                this.activity.mapLevel = 3;
                            }
                            // A known city gives the center straight from its stored x and y.
                            // Otherwise the response's x and y are projected at mapLevel.
                            if (mapCity != null) {
                                this.activity.centerX = mapCity.getX();
                                this.activity.centerY = mapCity.getY();
                            } else {
                                // x and y are map coordinates: to pixels at the opening level.
                                Point2 projected = OcnMapActivity.projectPoint(new Point2(
                                        response.getInt("x"), response.getInt("y")), this.activity.mapLevel);
                                // The int casts truncate toward zero, e.g. a projected 1234.9
                                // becomes 1234.
                                this.activity.centerX = (int) projected.getX();
                                this.activity.centerY = (int) projected.getY();
                            }

                            // The city and map are stored before initMap, so initMap reads the
                            // new values.
                            this.activity.appState.saveCurrentCity(response.getInt("cityId")+"",
                                    response.getString("cityName"));
                            this.activity.appState.saveCurrentMap(mapId, this.activity.centerX,
                                    this.activity.centerY);

                            // The center is already in pixels at the opening level, the unit
                            // of the cached center.
                            this.activity.appState.saveCurrentBase(new Point(this.activity.centerX,
                                    this.activity.centerY));
                            // init the map

                            this.activity.initMap();
                        }

                        // locationPoint is static and keeps the raw x and y from the response, not
                        // the projected center.
                        OcnMapActivity.locationPoint = new Point2(
                                response.getInt("x"), response.getInt("y"));
                        // sharedMap may still be null here; then the point is only stored.
                        if (this.activity.sharedMap != null && OcnMapActivity.locationPoint != null) {
                            this.activity.showLocation(OcnMapActivity.locationPoint);
                            this.activity.sharedMap.moveTo(OcnMapActivity.locationPoint);
                        }

                    } catch (Exception e) {
                        // Any exception while reading the fields ends here, including a missing
                        // key such as cityName.
                        e.printStackTrace();
                        DialogUtil.showHttpError(this.activity, Integer.MAX_VALUE);
                    }
                }
                break;
            default:
                break;
        }
    }

}
