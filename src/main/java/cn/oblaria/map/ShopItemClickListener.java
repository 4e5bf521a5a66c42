/*
 * Reacts to the arrow button of a shop row by opening the detail screen that fits the row's clazz.
 * The name, id and clazz come from ShopListAdapter at bind time. The row's JSON, needed for its
 * coordinates, comes from the holder kept as the arrow's tag. Every kind except BusStation opens
 * EntityInfoActivity with an ActType code; a BusStation opens LineOfSiteActivity instead.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.view.View;

import org.json.JSONException;

import cn.o.android.util.DialogUtil;

final class ShopItemClickListener
        implements View.OnClickListener {
    final ShopListAdapter adapter;
    private final String clazz;
    private final String name;
    private final int id;

    ShopItemClickListener(ShopListAdapter adapter, String clazz, String name, int id) {
        this.adapter = adapter;
        this.clazz = clazz;
        this.name = name;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        // viewMode is static and shared with ShopListItemClickListener, which sets it to 1 when
        // the map is shown.
        ShopListActivity.viewMode = 0;
        ShopItemViewHolder holder = (ShopItemViewHolder) view.getTag();
        // ActType 2 and 1 tell EntityInfoActivity which entity kind it is given.
        // The row's place goes with it, as from the map popup.
        if (clazz.equals("UnitLabelEx")) {
            Bundle bundle = new Bundle();
            bundle.putInt("ActType", 2);
            bundle.putString("entityName", name);
            bundle.putInt("entityId", id);
            // optInt gives 0 for a missing coordinate rather than failing.
            bundle.putInt("entityX", holder.data.optInt("x"));
            bundle.putInt("entityY", holder.data.optInt("y"));
            DialogUtil.launchActivity(this.adapter.owner, EntityInfoActivity.class, bundle);
        } else if (clazz.equals("EntityLabel")) {
            Bundle bundle = new Bundle();
            bundle.putInt("ActType", 1);
            bundle.putString("entityName", name);
            bundle.putInt("entityId", id);
            bundle.putInt("entityX", holder.data.optInt("x"));
            bundle.putInt("entityY", holder.data.optInt("y"));
            DialogUtil.launchActivity(this.adapter.owner, EntityInfoActivity.class, bundle);
        } else if (clazz.equals("BusStation")) {
            // BusStation writes siteName and id into the shop list's own extras and passes that
            // whole bundle on, so ActType and the search keys travel with it. If uuid is missing,
            // siteName has already been written and nothing opens.
            this.adapter.owner.extras.putString("siteName", name);
            try {
                this.adapter.owner.extras.putString("id", holder.data.getString("uuid"));
                DialogUtil.launchActivity(this.adapter.owner, LineOfSiteActivity.class, this.adapter.owner.extras);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Bundle bundle = new Bundle();
            if (this.clazz.equals("BusLine")) {
                bundle.putInt("ActType", 4);
            } else if (this.clazz.equals("Subway")) {
                bundle.putInt("ActType", 5);
            } else {
                bundle.putInt("ActType", 0);
            }
            bundle.putString("entityName", this.name);
            bundle.putInt("entityId", this.id);
            bundle.putInt("entityX", holder.data.optInt("x"));
            bundle.putInt("entityY", holder.data.optInt("y"));
            DialogUtil.launchActivity(this.adapter.owner, EntityInfoActivity.class, bundle);
        }
    }
}
