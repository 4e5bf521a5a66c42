/*
 * Copies the tapped row's city id, name, map id and base coordinates into the activity, then asks
 * it to confirm the switch.
 */
package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

@SuppressWarnings("unchecked")
public final class CityMapItemClickListener implements AdapterView.OnItemClickListener {
	final ChangeCityActivity activity;

	public CityMapItemClickListener(ChangeCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The casts expect cityId and cityName to be Strings and mapId, baseX and baseY to be
		// Integers in each row map.
		Map<Object, Object> item = (Map<Object, Object>) parent.getItemAtPosition(position);
		activity.selectedCityId = (String) item.get("cityId");
		activity.selectedCityName = (String) item.get("cityName");
		activity.selectedMapId = (Integer) item.get("mapId");
		activity.mapX = (Integer) item.get("baseX");
		activity.mapY = (Integer) item.get("baseY");
		activity.confirmCitySwitch();
	}
}
