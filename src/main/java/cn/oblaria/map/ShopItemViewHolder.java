/*
 * Caches the views of one shop row and the row's JSON entry. ShopItemClickListener gets this
 * holder back through the arrow's tag to read coordinates or the uuid.
 */
package cn.oblaria.map;

import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

final class ShopItemViewHolder {
    final ShopListActivity owner;
    public ImageView arrow = null;
    public TextView address = null;
    public ImageView icon = null;
    public JSONObject data = null;
    public TextView title = null;

    private ShopItemViewHolder(ShopListActivity activity) {
        this.owner = activity;
    }

    ShopItemViewHolder(ShopListActivity activity, byte ignored) {
        this(activity);
    }
}
