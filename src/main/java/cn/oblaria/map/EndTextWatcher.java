/*
 * Reacts to each change of the destination field. It marks the destination as the active field and
 * clears the chosen destination stop. Then it either sends a fuzzy stop search for the text in the
 * current city, or, for blank text, clears the name and the match list.
 */
package cn.oblaria.map;

import android.text.Editable;
import android.text.TextWatcher;

import cn.o.android.search.request.PointFuzzyRequest;
import cn.o.android.util.DialogUtil;

final class EndTextWatcher implements TextWatcher {
	final BusSearchActivity activity;

	EndTextWatcher(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		synchronized (this) {
			this.activity.fromMode = false;
			// Any edit drops the chosen stop, so the query button must match again or the user
			// must tap a suggestion.
			this.activity.toStationJson = null;
			final String key = s.toString();
			// The list stays locked until the type 2 reply, or its failure, turns it back on.
			if (!DialogUtil.isBlank(key)) {
				this.activity.toName = key;
				this.activity.matchList.setEnabled(false);
				final PointFuzzyRequest pointFuzzyRequest = new PointFuzzyRequest(this.activity.toName, this.activity.appState.getCurrentCityId());
				this.activity.searchClient.requestPointFuzzySearch(pointFuzzyRequest);
			} else {
				this.activity.toName = "";
				// Blank text sends no request, so no type 2 reply is awaited and the list is not
				// locked.
				this.activity.matchIndexes = null;
				this.activity.matchAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}
