/*
 * Dispatches clicks on four buttons of the bus search screen by view id. bus_search_back_button
 * either closes the activity or returns from the line result view to the first tab.
 * clear_to_button resolves the start and end stops, taking the first fuzzy match when none was
 * chosen, then sends a two-point search and copies its fields into extraBundle.
 * clear_search_button searches the typed line in the "up" direction, and clear_history_button
 * flips between up and down and searches again. Each request shows the shared progress dialog.
 */
package cn.oblaria.map;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.o.android.search.request.LineSearchRequest;
import cn.o.android.search.request.TwoPointRequest;
import cn.o.android.util.DialogUtil;
import cn.o.common.StringUtils;

import org.json.JSONException;

//点击事件集合
final class ButtonClickListener implements View.OnClickListener {
	final BusSearchActivity activity;

	private ButtonClickListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	ButtonClickListener(final BusSearchActivity activity, final byte ignored) {
		this(activity);
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.bus_search_back_button:
			// showFirstTab decides whether back leaves the screen or only leaves the line result
			// view.
			if (this.activity.showFirstTab) {
				this.activity.finish();
			} else {
				this.activity.resultLayout.setVisibility(View.VISIBLE);
				this.activity.lineTitle.setVisibility(View.GONE);
				this.activity.lineDetailLayout.setVisibility(View.VISIBLE);
				this.activity.lineResultLayout.setVisibility(View.GONE);
				BusSearchActivity.enableFirstTab(this.activity);
			}
			break;
		case R.id.clear_to_button:
			// A start is resolved here only if none was chosen by a tap or matched automatically
			// on a type 2 reply.
			if (this.activity.fromStationJson == null) {
				final String curText = this.activity.fromEdit.getText().toString();
				if (DialogUtil.isBlank(curText)) {
					Toast.makeText(this.activity, 2131230786, Toast.LENGTH_LONG).show();
					break;
				}
				// A null result shows the value from getCachedValue as an HTTP error, and an empty
				// array means no stop matched the text.
				this.activity.matchIndexes = BusSearchActivity.findStationIndexes(this.activity, true, curText);
				if (this.activity.matchIndexes == null) {
					DialogUtil.showHttpError(this.activity, this.activity.getCachedValue());
					break;
				} else if (this.activity.matchIndexes.length == 0) {
					Toast.makeText(this.activity, 2131230788, Toast.LENGTH_LONG).show();
					break;
				} else {
					synchronized (this) {
						// The start is marked as the active field before its first match is taken.
						this.activity.fromMode = true;
					}
					try {
						// The first match becomes the start; if reading it fails, the null check
						// below stops the query with a toast.
						this.activity.fromStationJson = this.activity.fromStations.getJSONObject(this.activity.matchIndexes[0]);
					} catch (final JSONException e) {
						e.printStackTrace();
					}
				}
				if (this.activity.fromStationJson == null) {
					this.activity.matchAdapter.notifyDataSetChanged();
					Toast.makeText(this.activity, 2131230790, Toast.LENGTH_LONG).show();
					break;
				}
			}
			// The destination is resolved the same way, with its own prompts and with fromMode set
			// to false.
			if (this.activity.toStationJson == null) {
				final String curText = this.activity.toEdit.getText().toString();
				if (DialogUtil.isBlank(curText)) {
					Toast.makeText(this.activity, 2131230787, Toast.LENGTH_LONG).show();
					break;
				}
				this.activity.matchIndexes = BusSearchActivity.findStationIndexes(this.activity, false, curText);
				if (this.activity.matchIndexes == null) {
					DialogUtil.showHttpError(this.activity, this.activity.getCachedValue());
					break;
				} else if (this.activity.matchIndexes.length == 0) {
					Toast.makeText(this.activity, 2131230789, Toast.LENGTH_LONG).show();
					break;
				} else {
					synchronized (this) {
						this.activity.fromMode = false;
					}
					try {
						this.activity.toStationJson = this.activity.toStations.getJSONObject(this.activity.matchIndexes[0]);
					} catch (final JSONException e) {
						e.printStackTrace();
					}
				}
				if (this.activity.toStationJson == null) {
					this.activity.matchAdapter.notifyDataSetChanged();
					Toast.makeText(this.activity, 2131230791, Toast.LENGTH_LONG).show();
					break;
				}
			}
			// Both stops are known here. Their id, name, type and coordinates go into the request
			// and, under matching keys, into extraBundle.
			try {
				final TwoPointRequest twoPointRequest = new TwoPointRequest();
				twoPointRequest.setCityId(this.activity.appState.getCurrentCityId());
				twoPointRequest.setStartId(this.activity.fromStationJson.getString("id"));
				twoPointRequest.setStartName(this.activity.fromStationJson.getString("name"));
				twoPointRequest.setStartType(this.activity.fromStationJson.getString("type"));
				twoPointRequest.setStartX(this.activity.fromStationJson.getJSONObject("coordinate").getString("x"));
				twoPointRequest.setStartY(this.activity.fromStationJson.getJSONObject("coordinate").getString("y"));
				twoPointRequest.setEndId(this.activity.toStationJson.getString("id"));
				twoPointRequest.setEndName(this.activity.toStationJson.getString("name"));
				twoPointRequest.setEndType(this.activity.toStationJson.getString("type"));
				twoPointRequest.setEndX(this.activity.toStationJson.getJSONObject("coordinate").getString("x"));
				twoPointRequest.setEndY(this.activity.toStationJson.getJSONObject("coordinate").getString("y"));
				this.activity.extraBundle.putString("startId", twoPointRequest.getStartId());
				this.activity.extraBundle.putString("startName", twoPointRequest.getStartName());
				this.activity.extraBundle.putString("startType", twoPointRequest.getStartType());
				this.activity.extraBundle.putString("startX", twoPointRequest.getStartX());
				this.activity.extraBundle.putString("startY", twoPointRequest.getStartY());
				this.activity.extraBundle.putString("endId", twoPointRequest.getEndId());
				this.activity.extraBundle.putString("endName", twoPointRequest.getEndName());
				this.activity.extraBundle.putString("endType", twoPointRequest.getEndType());
				this.activity.extraBundle.putString("endX", twoPointRequest.getEndX());
				this.activity.extraBundle.putString("endY", twoPointRequest.getEndY());
				this.activity.searchClient.requestTwoPointSearch(twoPointRequest);
				this.activity.progressDialog = DialogUtil.updateProgressDialog(this.activity, R.string.connecting_server, this.activity.progressDialog);
				this.activity.progressDialog.show();
			} catch (final JSONException e) {
				// Every getString runs before requestTwoPointSearch, so a missing key in either
				// stop means no request is sent and only the failure toast appears.
				e.printStackTrace();
				Toast.makeText(this.activity, R.string.str_get_info_fail, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.clear_search_button:
			// The line name is kept so the direction button can repeat the search.
			this.activity.lineName = this.activity.searchEdit.getText().toString();
			if ((this.activity.lineName != null) && (!"".equals(this.activity.lineName))) {
				// A new search always starts in the up direction, and directionDown and the button
				// background are reset to match.
				this.activity.searchClient.requestLineSearch(new LineSearchRequest(StringUtils.encode(this.activity.lineName), "up", this.activity.appState.getCurrentCityId()));
				this.activity.progressDialog = DialogUtil.updateProgressDialog(this.activity, R.string.connecting_server, this.activity.progressDialog);
				this.activity.progressDialog.show();
				this.activity.directionDown = false;
				this.activity.directionButton.setBackgroundResource(R.drawable.start_stop_button);
				((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.searchEdit.getWindowToken(), 0);
			} else {
				Toast.makeText(this.activity, "请输入公交线路再搜索", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.clear_history_button:
			// If no search has run yet, the current text is used as the line name.
			if (this.activity.lineName == null) {
				this.activity.lineName = this.activity.searchEdit.getText().toString();
			}
			final String lineDirection;
			// Toggles the direction, so up becomes down and down becomes up. It also swaps the
			// button background and sends the same line search with the new direction string.
			if (this.activity.directionDown) {
				this.activity.directionDown = false;
				this.activity.directionButton.setBackgroundResource(R.drawable.start_stop_button);
			} else {
				this.activity.directionDown = true;
				this.activity.directionButton.setBackgroundResource(R.drawable.button_pressed_up);
			}
			lineDirection = this.activity.directionDown ? "down" : "up";
			this.activity.searchClient.requestLineSearch(new LineSearchRequest(StringUtils.encode(this.activity.lineName), lineDirection, this.activity.appState.getCurrentCityId()));
			this.activity.progressDialog = DialogUtil.updateProgressDialog(this.activity, R.string.connecting_server, this.activity.progressDialog);
			this.activity.progressDialog.show();
			break;
		}
	}
}
