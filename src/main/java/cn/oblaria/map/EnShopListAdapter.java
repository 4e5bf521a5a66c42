/*
 * Lists the owner's entities as numbered rows, one per array element, and none while entities is
 * null. Each row's label view is found once and kept, with the bound JSON entry, in an
 * EnShopItemViewHolder set as the view tag.
 */
package cn.oblaria.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONException;

final class EnShopListAdapter
        extends BaseAdapter {
    final ShopsInEnActivity owner;
    private Context context = null;
    private LayoutInflater inflater = null;

    public EnShopListAdapter(ShopsInEnActivity activity, Context context) {
        this.owner = activity;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return this.owner.entities == null ? 0 : this.owner.entities.length();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        EnShopItemViewHolder holder = new EnShopItemViewHolder(this.owner, (byte) 0);
        if (view == null) {
            view = this.inflater.inflate(2130903046, null);
            holder.label = ((TextView) view.findViewById(2131427397));
            view.setTag(holder);
        } else {
            holder = (EnShopItemViewHolder) view.getTag();
        }
        // When entities is null or an entry fails to parse, a recycled row keeps its old text.
        if (this.owner.entities != null) {
            try {
                holder.data = this.owner.entities.getJSONObject(position);
                String name = holder.data.getString("name");
                if (name != null) {
                    // Numbering starts at 1: position 0 with name "Cafe" shows as "1. Cafe".
                    holder.label.setText(new StringBuilder(String.valueOf(position + 1)).append(". ").append(name).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Setting the tag again on every bind keeps the holder, now carrying this row's data, on
        // the view.
        view.setTag(holder);
        return view;
    }
}
