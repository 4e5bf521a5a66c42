/*
 * Opens EntityInfoActivity with ActType 2 for the tapped row, taking the name and id from the
 * owner's entities at the same position. If either field is missing, the exception is only logged
 * and nothing opens.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

import cn.o.android.util.DialogUtil;

final class EnShopItemClickListener
        implements AdapterView.OnItemClickListener {
    final ShopsInEnActivity owner;

    EnShopItemClickListener(ShopsInEnActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("ActType", 2);
        try {
            // The row position is used directly as the index into entities, as in
            // EnShopListAdapter.
            bundle.putString("entityName", this.owner.entities.getJSONObject(position).getString("name"));
            bundle.putInt("entityId", this.owner.entities.getJSONObject(position).getInt("id"));
            DialogUtil.launchActivity(this.owner, EntityInfoActivity.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
