/*
 * Caches the icon and label views of one category cell so AroundCategoryAdapter can rebind a
 * recycled cell without searching its views again.
 */
package cn.oblaria.map;

import android.widget.ImageView;
import android.widget.TextView;

final class AroundIconViewHolder {
    final AroundSearchActivity owner;
    public ImageView icon = null;
    public TextView label = null;

    private AroundIconViewHolder(AroundSearchActivity activity) {
        this.owner = activity;
    }

    AroundIconViewHolder(AroundSearchActivity activity, byte ignored) {
        this(activity);
    }
}
