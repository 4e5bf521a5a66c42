/*
 * Builds a map label from the tapped stop in the activity's stationList and hands it to
 * BusSearchActivity.applyLabel. Then, unless the label's kind is -1 after that call, it closes the
 * activity and pans the shared map to the stop.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.melvono.map.MapView;
import cn.o.android.map.geometry.Point2;
import cn.o.config.LabelInfo;
import cn.o.config.MapHolder;

import org.json.JSONException;

//公交线路列表点击事件
final class BusLineItemClickListener implements AdapterView.OnItemClickListener {
	final BusSearchActivity activity;

	BusLineItemClickListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Bundle bundle = new Bundle();
		final LabelInfo labelInfo = new LabelInfo();
		labelInfo.kind = 3;
		try {
			labelInfo.text = this.activity.stationList.getJSONObject(position).getString("id");
			labelInfo.label = this.activity.stationList.getJSONObject(position).getString("name");
			labelInfo.posX = this.activity.stationList.getJSONObject(position).getJSONObject("coordinate").getInt("x");
			// The stored y is the JSON y plus 58, so a stop at y 1000 gets 1058; this shifted
			// point is both the label position and the pan target.
			labelInfo.posY = this.activity.stationList.getJSONObject(position).getJSONObject("coordinate").getInt("y") + 58;
		} catch (final JSONException e) {
			// A missing key stops parsing at that field, but the fields read so far stay set and
			// the label is still applied.
			e.printStackTrace();
		}
		bundle.putString("busName", labelInfo.label);
		final MapView mapView = MapHolder.getMapView();
		BusSearchActivity.applyLabel(this.activity, labelInfo);
		// kind is read after applyLabel, so the activity closes unless that call leaves -1 in it.
		if (labelInfo.kind != -1) {
			this.activity.finish();
			// With no map view the activity still closes, but no pan happens.
			if (mapView != null) {
				mapView.animateTo(new Point2(labelInfo.posX, labelInfo.posY));
			}
		}
	}
}
