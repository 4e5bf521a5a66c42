/*
 * Swaps the start and destination sides: the candidate arrays, the chosen stops and the searched
 * names trade places, then the two fields swap their text.
 */
package cn.oblaria.map;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

//交换按钮点击事件
final class SwapClickListener implements View.OnClickListener {
	final BusSearchActivity activity;

	SwapClickListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// Each pair is swapped through a temporary, so neither side's value is lost.
		final JSONArray oldToStations = this.activity.toStations;
		this.activity.toStations = this.activity.fromStations;
		this.activity.fromStations = oldToStations;
		final JSONObject oldToStation = this.activity.toStationJson;
		this.activity.toStationJson = this.activity.fromStationJson;
		this.activity.fromStationJson = oldToStation;
		final String oldToName = this.activity.toName;
		this.activity.toName = this.activity.fromName;
		this.activity.fromName = oldToName;
		// Both branches swap the texts and differ only in which field is set first, the one
		// fromMode marks active.
		if (this.activity.fromMode) {
			final String fromText = this.activity.fromEdit.getText().toString();
			this.activity.fromEdit.setText(this.activity.toEdit.getText());
			this.activity.toEdit.setText(fromText);
		} else {
			final String toText = this.activity.toEdit.getText().toString();
			this.activity.toEdit.setText(this.activity.fromEdit.getText());
			this.activity.fromEdit.setText(toText);
		}
	}
}
