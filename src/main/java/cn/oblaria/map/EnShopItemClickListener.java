package cn.oblaria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

import cn.o.android.util.DialogUtil;

/**
 * Opens the entity details for a tapped row, always as ActType 2.
 */
final class EnShopItemClickListener
        implements AdapterView.OnItemClickListener {
    final ShopsInEnActivity owner;

    EnShopItemClickListener(ShopsInEnActivity paramShopsInEnActivity) {
        this.owner = paramShopsInEnActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        Bundle localBundle = new Bundle();
        localBundle.putInt("ActType", 2);
        try {
            // The position indexes entities directly, so the list must not have header rows.
            localBundle.putString("entityName", this.owner.entities.getJSONObject(paramInt).getString("name"));
            localBundle.putInt("entityId", this.owner.entities.getJSONObject(paramInt).getInt("id"));
            DialogUtil.launchActivity(this.owner, EntityInfoActivity.class, localBundle);
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }
}
