/*
 * Feeds a grid of search categories: one cell per entry in Constants.iconResIds, each showing that
 * icon and the owner activity's category name at the same index. Cells are recycled through an
 * AroundIconViewHolder kept as the view tag.
 */
package cn.oblaria.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.config.Constants;

final class AroundCategoryAdapter
        extends BaseAdapter {
    final AroundSearchActivity owner;
    private LayoutInflater inflater = null;

    public AroundCategoryAdapter(AroundSearchActivity activity, Context context) {
        this.owner = activity;
        this.inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
    }

    @Override
    public final int getCount() {
        // A null icon table gives an empty grid. owner.categories must be at least as long as
        // iconResIds, since getView indexes both arrays by position.
        return Constants.iconResIds == null ? 0 : Constants.iconResIds.length;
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
    public final View getView(int position, View convertView, ViewGroup parent) {
        AroundIconViewHolder holder = new AroundIconViewHolder(this.owner, (byte) 0);
        if (convertView == null) {
            convertView = this.inflater.inflate(2130903052, null);
            holder.icon = ((ImageView) convertView.findViewById(2131427411));
            holder.label = ((TextView) convertView.findViewById(2131427412));
        } else {
            // A recycled cell already carries its holder from an earlier call, so the fresh holder
            // made above is dropped and no view lookup is repeated.
            holder = (AroundIconViewHolder) convertView.getTag();
        }
        holder.icon.setBackgroundResource(Constants.iconResIds[position]);
        holder.label.setText(this.owner.categories[position]);
        convertView.setTag(holder);
        return convertView;
    }
}
