/*
 * Feeds the category grid of CitySelectDialog: one cell per icon in Constants.iconResIds, labelled
 * with the dialog's category name at the same index. Views are inflated once per cell and reused
 * through a CategoryViewHolder kept as the view tag.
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

final class CategoryGridAdapter
        extends BaseAdapter {
    final CitySelectDialog owner;
    private LayoutInflater inflater = null;

    public CategoryGridAdapter(CitySelectDialog dialog, Context context) {
        this.owner = dialog;
        this.inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
    }

    @Override
    public final int getCount() {
        // categories is indexed by the same position, so it must be at least as long as iconResIds.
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
        CategoryViewHolder holder = new CategoryViewHolder(this.owner, (byte) 0);
        if (convertView == null) {
            convertView = this.inflater.inflate(2130903052, null);
            holder.icon = ((ImageView) convertView.findViewById(2131427411));
            holder.label = ((TextView) convertView.findViewById(2131427412));
        } else {
            // A recycled cell brings its own holder, so the holder built above is dropped and
            // findViewById does not run again.
            holder = (CategoryViewHolder) convertView.getTag();
        }
        holder.icon.setBackgroundResource(Constants.iconResIds[position]);
        holder.label.setText(this.owner.categories[position]);
        // The tag is set on every bind; for a new cell this is what lets the next recycle find the
        // holder.
        convertView.setTag(holder);
        return convertView;
    }
}
