/*
 * Handles a tap on a shop list row. A BusLine or Subway row, matched in any letter case, starts a
 * line search by its encoded name and leaves the list shown. Any other row switches to the map,
 * calling showShopsOnMap only while mapLoaded is false. The list is then hidden, and the map moves
 * to and labels the marker at the tapped position. Finally the tabs are swapped so only the list
 * tab can be tapped.
 */
package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

import cn.o.android.map.geometry.Point2;
import cn.o.common.StringUtils;
import cn.o.config.LabelInfo;

final class ShopListItemClickListener
        implements AdapterView.OnItemClickListener {
    final ShopListActivity owner;

    ShopListItemClickListener(ShopListActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            String clazz = this.owner.results.getJSONObject(position).getString("clazz");
            // Bus lines and subways are searched by name, without the search highlight tags,
            // instead of shown as a map marker.
            if ((clazz.equalsIgnoreCase("BusLine")) || (clazz.equalsIgnoreCase("Subway"))) {
                // Clearing mapLoaded makes the next map-bound tap call showShopsOnMap again.
                this.owner.mapLoaded = false;
                this.owner.listMode = true;
                this.owner.requestLineSearch(StringUtils.encode(StringUtils.normalize(this.owner.results.getJSONObject(position).getString("name"))));
            } else {
                if (!this.owner.mapLoaded) {
                    this.owner.showShopsOnMap();
                    this.owner.mapLoaded = true;
                }
                this.owner.listMode = false;

                this.owner.listView.setVisibility(View.GONE);
                // Without a shared map view there are no markers and no place to show.
                if (this.owner.mapView != null) {
                    this.owner.mapView.setVisibility(View.VISIBLE);
                    // markers must be in the same order as results, since one position indexes
                    // both.
                    this.owner.mapView.moveTo(new Point2(((LabelInfo) this.owner.markers.get(position)).posX, ((LabelInfo) this.owner.markers.get(position)).posY));
                    ShopListActivity.applyLabel(this.owner, (LabelInfo) this.owner.markers.get(position));
                }
                this.owner.mapControls.setVisibility(View.VISIBLE);
                ShopListActivity.viewMode = 1;

                this.owner.listTab.setBackgroundResource(2130837538);
                this.owner.mapTab.setBackgroundResource(2130837548);

                // The map tab becomes unclickable while it is the shown view, and the list tab
                // becomes the way back.
                this.owner.listTab.setClickable(true);
                this.owner.mapTab.setClickable(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
