package cn.oblaria.map;

import android.os.Bundle;
import android.view.View;

import org.json.JSONException;

import cn.o.android.util.DialogUtil;

/**
 * Opens the detail screen that fits the result's clazz.
 */
final class ShopItemClickListener
        implements View.OnClickListener {
    final ShopListAdapter owner;
    private final String clazz;
    private final String name;
    private final int id;

    ShopItemClickListener(ShopListAdapter paramShopListAdapter, String clazz, String name, int id) {
        this.owner = paramShopListAdapter;
        this.clazz = clazz;
        this.name = name;
        this.id = id;
    }

    @Override
    public final void onClick(View paramView) {
        // viewMode 0 marks the list view as active when the user comes back.
        ShopListActivity.viewMode = 0;
        ShopItemViewHolder localShopItemViewHolder = (ShopItemViewHolder) paramView.getTag();
        // ActType 2 and 1 tell EntityInfoActivity which entity kind it is given.
        // The row's place goes with it, as from the map popup.
        if (clazz.equals("UnitLabelEx")) {
            Bundle localBundle6 = new Bundle();
            localBundle6.putInt("ActType", 2);
            localBundle6.putString("entityName", name);
            localBundle6.putInt("entityId", id);
            localBundle6.putInt("entityX", localShopItemViewHolder.data.optInt("x"));
            localBundle6.putInt("entityY", localShopItemViewHolder.data.optInt("y"));
            DialogUtil.launchActivity(this.owner.owner, EntityInfoActivity.class, localBundle6);
        } else if (clazz.equals("EntityLabel")) {
            Bundle localBundle5 = new Bundle();
            localBundle5.putInt("ActType", 1);
            localBundle5.putString("entityName", name);
            localBundle5.putInt("entityId", id);
            localBundle5.putInt("entityX", localShopItemViewHolder.data.optInt("x"));
            localBundle5.putInt("entityY", localShopItemViewHolder.data.optInt("y"));
            DialogUtil.launchActivity(this.owner.owner, EntityInfoActivity.class, localBundle5);
        } else if (clazz.equals("BusStation")) {
            this.owner.owner.extras.putString("siteName", name);
            try {
                // Bus stations are looked up by uuid, so the row data held by the holder is used.
                this.owner.owner.extras.putString("id", localShopItemViewHolder.data.getString("uuid"));
                DialogUtil.launchActivity(this.owner.owner, LineOfSiteActivity.class, this.owner.owner.extras);
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        } else {
            Bundle localBundle1 = new Bundle();
            // Lines are 4, subways 5, and any other clazz 0.
            if (this.clazz.equals("BusLine")) {
                localBundle1.putInt("ActType", 4);
            } else if (this.clazz.equals("Subway")) {
                localBundle1.putInt("ActType", 5);
            } else {
                localBundle1.putInt("ActType", 0);
            }
            localBundle1.putString("entityName", this.name);
            localBundle1.putInt("entityId", this.id);
            localBundle1.putInt("entityX", localShopItemViewHolder.data.optInt("x"));
            localBundle1.putInt("entityY", localShopItemViewHolder.data.optInt("y"));
            DialogUtil.launchActivity(this.owner.owner, EntityInfoActivity.class, localBundle1);
        }
    }
}
