/*
 * Applies a tapped fuzzy-search suggestion to whichever field fromMode marks as active. It stores
 * the chosen stop object and writes the stop's name into that field.
 */
package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

//下拉列表点击事件(拼写提示)
final class StartItemClickListener implements AdapterView.OnItemClickListener {
	final BusSearchActivity activity;

	StartItemClickListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		synchronized (this) {
			String name = "";
			try {
				// The row position goes through matchIndexes to an index in getStations(); if the
				// stations or the indexes are null, the name stays empty.
				name = (this.activity.getStations() != null && this.activity.matchIndexes != null) ? this.activity.getStations().getJSONObject(this.activity.matchIndexes[position]).getString("name")
						: "";
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			// The stop object is read from fromStations or toStations with the same mapped index,
			// so that array must match the one getStations() returned.
			if (this.activity.fromMode) {
				try {
					this.activity.fromStationJson = this.activity.fromStations.getJSONObject(this.activity.matchIndexes[position]);
				} catch (final JSONException e) {
					e.printStackTrace();
				}
				this.activity.fromEdit.setText(name);
				// Moves the cursor to the end of the new text.
				this.activity.fromEdit.setSelection(name.length());
			} else {
				try {
					this.activity.toStationJson = this.activity.toStations.getJSONObject(this.activity.matchIndexes[position]);
				} catch (final JSONException e) {
					e.printStackTrace();
				}
				this.activity.toEdit.setText(name);
				this.activity.toEdit.setSelection(name.length());
			}
		}
	}
}
