/*
 * Selects a city by the search field's text; the tapped suggestion's position is not used.
 */
package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

final class CitySuggestionClickListener implements AdapterView.OnItemClickListener {
	final ChangeCityActivity activity;

	CitySuggestionClickListener(final ChangeCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		this.activity.selectCityByName(this.activity.searchInput.getText().toString());
	}
}
