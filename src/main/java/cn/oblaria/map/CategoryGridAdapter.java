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
 * Grid of categories; its size follows the icon table, not the name list.
 */
final class CategoryGridAdapter
        extends BaseAdapter {
    final CitySelectDialog owner;
    private LayoutInflater inflater = null;

    public CategoryGridAdapter(CitySelectDialog paramCitySelectDialog, Context paramContext) {
        this.owner = paramCitySelectDialog;
        this.inflater = ((LayoutInflater) paramContext.getSystemService("layout_inflater"));
    }

    @Override
    public final int getCount() {
        // cityKeyWords is indexed by the same position, so it must be at least as long as iconResIds.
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
        // A fresh holder is only used for new views; recycled views bring their own from the tag.
        CategoryViewHolder localCategoryViewHolder = new CategoryViewHolder(this.owner, (byte) 0);
        if (paramView == null) {
            paramView = this.inflater.inflate(2130903052, null);
            localCategoryViewHolder.icon = ((ImageView) paramView.findViewById(2131427411));
            localCategoryViewHolder.label = ((TextView) paramView.findViewById(2131427412));
        } else {
            localCategoryViewHolder = (CategoryViewHolder) paramView.getTag();
        }
        localCategoryViewHolder.icon.setBackgroundResource(Constants.iconResIds[paramInt]);
        localCategoryViewHolder.label.setText(this.owner.cityKeyWords[paramInt]);
        // The tag is set every time so a recycled view always carries its holder.
        paramView.setTag(localCategoryViewHolder);
        return paramView;
    }
}
