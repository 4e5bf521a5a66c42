package cn.oblaria.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.config.Constants;

/**
 * Grid of around-search categories, sized by the icon table.
 */
final class AroundCategoryAdapter
        extends BaseAdapter {
    final AroundSearchActivity owner;
    private LayoutInflater inflater = null;

    public AroundCategoryAdapter(AroundSearchActivity paramAroundSearchActivity, Context paramContext) {
        this.owner = paramAroundSearchActivity;
        this.inflater = ((LayoutInflater) paramContext.getSystemService("layout_inflater"));
    }

    @Override
    public final int getCount() {
        // categories is indexed in step, so it must be as long as iconResIds.
        return Constants.iconResIds == null ? 0 : Constants.iconResIds.length;
    }

    @Override
    public final Object getItem(int paramInt) {
        return paramInt;
    }

    @Override
    public final long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // Recycled views reuse the holder kept in their tag.
        AroundIconViewHolder localAroundIconViewHolder = new AroundIconViewHolder(this.owner, (byte) 0);
        if (paramView == null) {
            paramView = this.inflater.inflate(2130903052, null);
            localAroundIconViewHolder.icon = ((ImageView) paramView.findViewById(2131427411));
            localAroundIconViewHolder.label = ((TextView) paramView.findViewById(2131427412));
        } else {
            localAroundIconViewHolder = (AroundIconViewHolder) paramView.getTag();
        }
        localAroundIconViewHolder.icon.setBackgroundResource(Constants.iconResIds[paramInt]);
        localAroundIconViewHolder.label.setText(this.owner.categories[paramInt]);
        // The tag is set again each time so recycled views keep their holder.
        paramView.setTag(localAroundIconViewHolder);
        return paramView;
    }
}
