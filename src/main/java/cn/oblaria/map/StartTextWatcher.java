/*
 * Reacts to each change of the start field. It sets fromMode and clears the chosen start stop.
 * Then it either sends a fuzzy stop search in the current city while disabling the match list, or,
 * for blank text, empties fromName and clears the list.
 */
package cn.oblaria.map;

import android.text.Editable;
import android.text.TextWatcher;

import cn.o.android.search.request.PointFuzzyRequest;
import cn.o.android.util.DialogUtil;

//起点输出框文字监听事件
final class StartTextWatcher implements TextWatcher {
	final BusSearchActivity activity;

	StartTextWatcher(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		synchronized (this) {
			this.activity.fromMode = true;
			this.activity.fromStationJson = null;
			final String key = s.toString();
			if (!DialogUtil.isBlank(key)) {
				this.activity.fromName = key;
				// BusSearchHandler turns the list back on when it handles the type 2 reply.
				this.activity.matchList.setEnabled(false);
				final PointFuzzyRequest pointFuzzyRequest = new PointFuzzyRequest(this.activity.fromName, this.activity.appState.getCurrentCityId());
				this.activity.searchClient.requestPointFuzzySearch(pointFuzzyRequest);
			} else {
				// Blank text sends no request; matchIndexes is cleared and the list refreshed.
				this.activity.fromName = "";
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
