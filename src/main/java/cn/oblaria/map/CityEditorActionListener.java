/*
 * Handles the editor action of the city search field, accepting the typed name only if it is in
 * the app state's names and otherwise showing a toast.
 */
package cn.oblaria.map;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

final class CityEditorActionListener implements TextView.OnEditorActionListener {
	final ChangeCityActivity activity;

	CityEditorActionListener(final ChangeCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		boolean handled = true;
		String cityName = this.activity.searchInput.getText().toString();
		if (!this.activity.appState.getNames().contains(cityName)) {
			Toast.makeText(this.activity, R.string.unsupported_city, Toast.LENGTH_LONG).show();
			// Returning false for an unknown name leaves the event unconsumed.
			handled = false;
		} else {
			this.activity.selectCityByName(cityName);
		}
		return handled;
	}
}
