/*
 * Keeps a row's label view and the JSON entry last bound to it, for reuse by EnShopListAdapter.
 */
package cn.oblaria.map;

import android.widget.TextView;

import org.json.JSONObject;

final class EnShopItemViewHolder {
    final ShopsInEnActivity owner;
    public TextView label = null;
    public JSONObject data = null;

    private EnShopItemViewHolder(ShopsInEnActivity activity) {
        this.owner = activity;
    }

    EnShopItemViewHolder(ShopsInEnActivity activity, byte ignored) {
        this(activity);
    }
}
