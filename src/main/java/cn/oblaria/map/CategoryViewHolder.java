/*
 * Holds the icon and label views of one category cell so CategoryGridAdapter can rebind recycled
 * cells without finding views again.
 */
package cn.oblaria.map;

import android.widget.ImageView;
import android.widget.TextView;

final class CategoryViewHolder {
    final CitySelectDialog owner;
    public ImageView icon = null;
    public TextView label = null;

    private CategoryViewHolder(CitySelectDialog dialog) {
        this.owner = dialog;
    }

    CategoryViewHolder(CitySelectDialog dialog, byte ignored) {
        this(dialog);
    }
}
