/*
 * Handles search replies posted as messages, switching on the reply type in what; each reply body
 * is the "responseStr" string in the message data. Types 4, 5 and 7 close the progress dialog and
 * then show a stop list, fill the line result views, or open LineSelectActivity with the reply.
 * Type 2 is a fuzzy stop-name reply: it fills the start or destination candidates, chosen by
 * fromMode, refreshes the match list, may pick a stop automatically, and turns the list back on.
 */
package cn.oblaria.map;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.o.android.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class BusSearchHandler extends Handler {
	final BusSearchActivity activity;

	private BusSearchHandler(final BusSearchActivity activity) {
		this.activity = activity;
	}

	BusSearchHandler(final BusSearchActivity activity, final byte ignored) {
		this(activity);
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 4:
			DialogUtil.closeProgressDialog(this.activity.progressDialog);
			if (msg.getData() != null) {
				BusSearchActivity.showStationList(this.activity, msg.getData().getString("responseStr"));
			}
			break;
		case 5:
			DialogUtil.closeProgressDialog(this.activity.progressDialog);
			if (msg.getData() != null) {
				try {
					// The parsed line is stored on the activity before updateLineInfo reads it. If
					// the body is not valid JSON, the result views keep their state and the HTTP
					// error is shown with the value in arg1.
					this.activity.lineJson = new JSONObject(msg.getData().getString("responseStr"));
					this.activity.lineResultLayout.setVisibility(View.VISIBLE);
					this.activity.lineStationList.setVisibility(View.VISIBLE);
					this.activity.updateLineInfo();
				} catch (final JSONException e) {
					e.printStackTrace();
					DialogUtil.showHttpError(this.activity, msg.arg1);
				}
			}
			break;
		case 7:
			DialogUtil.closeProgressDialog(this.activity.progressDialog);
			// The reply is added to extraBundle next to the start and end fields the query button
			// stored there, and that bundle goes to LineSelectActivity.
			this.activity.extraBundle.putString("responseStr", msg.getData().getString("responseStr"));
			DialogUtil.launchActivity(this.activity, LineSelectActivity.class, this.activity.extraBundle);
			break;
		case 2:
			DialogUtil.closeProgressDialog(this.activity.progressDialog);
			if (msg.getData() != null) {
				synchronized (this) {
					// Only the field named by fromMode is refreshed, and a blank name for that
					// field means the reply is dropped.
					if (this.activity.fromMode && !DialogUtil.isBlank(this.activity.fromName)) {
						try {
							// On a parse error the previous fromStations stays, and the indexes
							// below are computed against it.
							this.activity.fromStations = (new JSONObject(msg.getData().getString("responseStr")).getJSONArray("pointList"));
						} catch (final JSONException e) {
							e.printStackTrace();
						}
						// Matches are computed first for the name that was sent, then again for
						// the current text if the user typed on since, so the list follows the
						// newest text.
						this.activity.matchIndexes = BusSearchActivity.findStationIndexes(this.activity, this.activity.fromMode, this.activity.fromName);
						this.activity.matchAdapter.notifyDataSetChanged();
						final String curText = this.activity.fromEdit.getText().toString();
						if (!this.activity.fromName.equals(curText)) {
							this.activity.matchIndexes = BusSearchActivity.findStationIndexes(this.activity, this.activity.fromMode, curText);
							this.activity.matchAdapter.notifyDataSetChanged();
						}
						// If the first match's name equals the current text exactly, that stop
						// becomes the start without a tap. Typing a full stop name whose first
						// match has that same name sets fromStationJson.
						if (this.activity.matchIndexes != null && this.activity.matchIndexes.length > 0) {
							try {
								final JSONObject firstMatch = this.activity.fromStations.getJSONObject(this.activity.matchIndexes[0]);
								if (curText.equals(firstMatch.getString("name"))) {
									this.activity.fromStationJson = firstMatch;
								}
							} catch (final JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (!this.activity.fromMode && !DialogUtil.isBlank(this.activity.toName)) {
						try {
							this.activity.toStations = (new JSONObject(msg.getData().getString("responseStr"))).getJSONArray("pointList");
						} catch (final JSONException e) {
							e.printStackTrace();
						}
						this.activity.matchIndexes = BusSearchActivity.findStationIndexes(this.activity, this.activity.fromMode, this.activity.toName);
						this.activity.matchAdapter.notifyDataSetChanged();
						final String curText = this.activity.toEdit.getText().toString();
						if (!this.activity.toName.equals(curText)) {
							this.activity.matchIndexes = BusSearchActivity.findStationIndexes(this.activity, this.activity.fromMode, curText);
							this.activity.matchAdapter.notifyDataSetChanged();
						}
						if (this.activity.matchIndexes != null && this.activity.matchIndexes.length > 0) {
							try {
								final JSONObject firstMatch = this.activity.toStations.getJSONObject(this.activity.matchIndexes[0]);
								if (curText.equals(firstMatch.getString("name"))) {
									this.activity.toStationJson = firstMatch;
								}
							} catch (final JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// This runs for every type 2 reply, with or without data, and undoes the disable done
			// by the text watchers when they sent the request.
			this.activity.matchList.setEnabled(true);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
