/*
 * Opens LineOfSiteActivity for the tapped stop, passing its id and name from the activity's
 * stations array; if either key is missing, no screen opens.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.o.android.util.DialogUtil;

import org.json.JSONException;

//站点列表点击事件
final class SiteItemClickListener implements AdapterView.OnItemClickListener {
	final BusSearchActivity activity;

	SiteItemClickListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			final Bundle bundle = new Bundle();
			// The list position indexes stations directly, so rows and array entries must stay in
			// the same order.
			bundle.putString("id", this.activity.stations.getJSONObject(position).getString("id"));
			bundle.putString("siteName", this.activity.stations.getJSONObject(position).getString("name"));
			DialogUtil.launchActivity(this.activity, LineOfSiteActivity.class, bundle);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
}
