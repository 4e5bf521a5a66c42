package cn.oblaria.map;

import android.os.Handler;
import android.os.Message;

import cn.o.android.util.DialogUtil;

public final class CityHandler extends Handler {
	final ChangeCityActivity activity;

	public CityHandler(ChangeCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Every message closes the progress dialog first, including unknown types.
		DialogUtil.closeProgressDialog(this.activity.progressDialog);
		switch (msg.what) {
		// Type 12 loads a province's city list. Types 13 and 14 carry the map data of the city at
		// a location, and type 15 the list of all cities.
		case 12:
			if (msg.getData() != null) {
				String json = msg.getData().getString("responseStr");
				ChangeCityActivity.showProvinceCities(this.activity, json);
			}
			break;
		case 13:
		case 14:
			if (msg.getData() != null) {
				String json = msg.getData().getString("responseStr");
				ChangeCityActivity.applyLocatedCity(this.activity, json);
			}
			break;
		case 15:
			if (msg.getData() != null) {
				String json = msg.getData().getString("responseStr");
				ChangeCityActivity.loadAllCities(this.activity, json);
			}
			break;
		case 11:
			// Type 11 needs no data. It applies the chosen city and closes the screen.
			this.activity.applyCityAndFinish();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
