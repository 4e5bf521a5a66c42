package cn.oblaria.map;

import cn.melvono.map.HotspotItem;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.touch.OverlayVisitor;
import cn.o.config.LabelInfo;

/**
 * Listener for handling clicks on the map.
 */
final class MapClickListener implements OverlayVisitor {

    /**
     * Reference to the main app.
     */
    final OcnMapActivity mapActivity;

    /**
     * Create a new instance of MapClickListener.
     */
    MapClickListener(final OcnMapActivity activity) {
        this.mapActivity = activity;
    }

    @Override
    public final void accept(final HotspotItem item) {
        // The view is centred on the tapped hotspot before its label is shown.
        this.mapActivity.sharedMap.moveTo(new Point2(item.getX(), item.getY()));

        LabelInfo labelInfo = new LabelInfo(item.getX(), item.getY(),
                item.getName(), (int) item.getId(), 1);
        OcnMapActivity.showLabel(this.mapActivity, labelInfo);
    }

}
