package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

import cn.o.android.map.geometry.Point2;
import cn.o.common.StringUtils;
import cn.o.config.LabelInfo;

/**
 * Handles taps in the shop list: line results start a new search, other results jump to the map.
 */
final class ShopListItemClickListener
        implements AdapterView.OnItemClickListener {
    final ShopListActivity owner;

    ShopListItemClickListener(ShopListActivity paramShopListActivity) {
        this.owner = paramShopListActivity;
    }

    @Override
    public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
        try {
            String str = this.owner.results.getJSONObject(paramInt).getString("clazz");
            // Bus lines and subways are searched by name, without the search highlight tags,
            // instead of shown as a map marker.
            if ((str.equalsIgnoreCase("BusLine")) || (str.equalsIgnoreCase("Subway"))) {
                this.owner.mapLoaded = false;
                this.owner.listMode = true;
                this.owner.requestShops(StringUtils.encode(StringUtils.normalize(this.owner.results.getJSONObject(paramInt).getString("name"))));
            } else {
                // Markers are drawn once and reused until a line search clears mapLoaded.
                if (!this.owner.mapLoaded) {
                    this.owner.showShopsOnMap();
                    this.owner.mapLoaded = true;
                }
                this.owner.listMode = false;

                this.owner.listView.setVisibility(8);
                // Without a shared map view there are no markers and no place to show.
                if (this.owner.mapView != null) {
                    this.owner.mapView.setVisibility(0);
                    // markers is indexed by the list position, so it must follow the order of results.
                    this.owner.mapView.moveTo(new Point2(((LabelInfo) this.owner.markers.get(paramInt)).posX, ((LabelInfo) this.owner.markers.get(paramInt)).posY));
                    ShopListActivity.applyLabel(this.owner, (LabelInfo) this.owner.markers.get(paramInt));
                }
                this.owner.mapControls.setVisibility(0);
                // viewMode 1 means the map tab is active; the tab that is showing stops being
                // clickable.
                ShopListActivity.viewMode = 1;

                this.owner.listTab.setBackgroundResource(2130837538);
                this.owner.mapTab.setBackgroundResource(2130837548);

                this.owner.listTab.setClickable(true);
                this.owner.mapTab.setClickable(false);
            }
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }
}
