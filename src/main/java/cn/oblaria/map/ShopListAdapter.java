/*
 * Shows the owner's search results as rows with an icon, a title and an address, both text fields
 * rendered from HTML. Each bind attaches a new ShopItemClickListener to the row's arrow. The
 * listener carries the entry's clazz, its id and its name with the highlight markup removed. The
 * bind also makes the holder the arrow's tag so the listener can reach the entry's JSON.
 */
package cn.oblaria.map;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;

import cn.o.config.Constants;

final class ShopListAdapter
        extends BaseAdapter {
    final ShopListActivity owner;
    private LayoutInflater inflater = null;

    public ShopListAdapter(ShopListActivity activity, Context context) {
        this.owner = activity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // A null results array gives an empty list.
        return this.owner.results == null ? 0 : this.owner.results.length();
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
        ShopItemViewHolder holder = new ShopItemViewHolder(this.owner, (byte) 0);
        if (view == null) {
            view = this.inflater.inflate(2130903063, null);
            holder.icon = ((ImageView) view.findViewById(2131427425));
            holder.title = ((TextView) view.findViewById(2131427397));
            holder.address = ((TextView) view.findViewById(2131427440));
            holder.arrow = ((ImageView) view.findViewById(2131427441));
        } else {
            holder = (ShopItemViewHolder) view.getTag();
        }
        String clazz = null;
        int id = 0;
        String name = null;
        try {
            holder.data = this.owner.results.getJSONObject(position);
            // Icons cycle with a period of ten: position 23 uses altIconResIds[3], so the table
            // needs at least ten entries.
            holder.icon.setImageResource(Constants.altIconResIds[(position % 10)]);
            name = holder.data.optString("name");
            clazz = holder.data.optString("clazz");
            id = holder.data.optInt("id");
            holder.title.setText(Html.fromHtml(name));
            // optString turns a missing name or appenAddr field into an empty string.
            holder.address.setText(Html.fromHtml(holder.data.optString("appenAddr")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.arrow.setTag(holder);
        // strip the search highlight markup from the name
        String plainName = name.replace("<font color='red'>", "").replace("</font>", "");
        // A new listener per bind keeps a recycled row from opening the previous row's entry.
        holder.arrow.setOnClickListener(new ShopItemClickListener(this, clazz, plainName, id));
        view.setTag(holder);
        return view;
    }
}
