/*
 * Receives a location fix and stops the location client. When the fix differs from the last one
 * sent, it asks the search client for stops near it in the current city. The progress dialog
 * appears with that request only while gpsPromptClosed is set.
 */
package cn.oblaria.map;

import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import cn.o.android.search.request.NearbyStationsRequest;
import cn.o.android.util.DialogUtil;

//GPS时执行事件
public final class LocationListener implements BDLocationListener {
	final BusSearchActivity activity;

	public LocationListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceiveLocation(final BDLocation location) {
		// The client is stopped before the fix is checked, so a null fix also ends updates.
		if (this.activity.locationHelper != null && this.activity.locationHelper.getLocationClient() != null) {
			this.activity.locationHelper.getLocationClient().stop();
		}
		// A null fix sends nothing.
		if (location != null) {
			// The position last sent is kept in lastLatitude and lastLongitude.
			final String latitude = "" + location.getLatitude();
			final String longitude = "" + location.getLongitude();
			if (latitude != null && longitude != null) {
				// A request is sent only when latitude or longitude changed; a fix at the same
				// point as last time sends nothing and shows no dialog.
				if (!latitude.equals(this.activity.lastLatitude) || !longitude.equals(this.activity.lastLongitude)) {
					this.activity.lastLongitude = longitude;
					this.activity.lastLatitude = latitude;
					final NearbyStationsRequest nearbyStationsRequest = new NearbyStationsRequest();
					nearbyStationsRequest.setCityId(this.activity.appState.getCurrentCityId());
					nearbyStationsRequest.setLat(this.activity.lastLatitude);
					nearbyStationsRequest.setLng(this.activity.lastLongitude);
					this.activity.searchClient.requestNearbyStations(nearbyStationsRequest);
					// The progress dialog is shown only when no GPS prompt is showing.
					if (this.activity.gpsPromptClosed) {
						this.activity.progressDialog = DialogUtil.updateProgressDialog(this.activity, R.string.connecting_server, this.activity.progressDialog);
						this.activity.progressDialog.show();
					}
				}
			} else {
				Toast.makeText(this.activity, 2131230745, Toast.LENGTH_LONG).show();
				this.activity.geoText.setText(new StringBuilder(String.valueOf(this.activity.cityLabel)).append(this.activity.unknownLabel).toString());
			}
		}
	}

	@Override
	public final void onReceivePoi(final BDLocation location) {
	}
}
