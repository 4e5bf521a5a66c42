/*
 * Selects hotspots for OnlineTileLayer; MapTouchListener calls onLongPress on single tap-up. The
 * touch point is converted to map coordinates and then to the projection's tile space. Its tile
 * column and row are grouped by 16 into zoom-5 blocks. The block and its neighbours are searched,
 * and the first hotspot found becomes selected, with every select listener notified. onTap never
 * handles anything.
 */
package cn.melvono.map;

import android.view.MotionEvent;

import cn.o.android.map.touch.OverlayVisitor;
import cn.o.android.map.touch.TouchListener;

import java.util.Iterator;

final class TapListener implements TouchListener {
    final OnlineTileLayer layer;

    TapListener(OnlineTileLayer layer) {
        this.layer = layer;
    }

    @Override
    public final boolean onLongPress(LayerBase tappedLayer, MotionEvent event) {

        // Hotspots are ignored above zoom delta 4, matching the layer's draw and isInvalid.
        if (layer.projection.getZoomDelta() > 4) {
            return false;
        }

        cn.o.android.map.geometry.Point2 touchPoint = new cn.o.android.map.geometry.Point2(event.getX(), event.getY());
        cn.o.android.map.geometry.Point2 mapPoint = layer.mapView.convertPoint(touchPoint);//坐标转换
        cn.o.android.map.geometry.Point2 tilePoint = layer.projection.fromTileCoordinate(mapPoint);

        float w = layer.projection.getGrid().tileWidth;
        float h = layer.projection.getGrid().tileHeight;

        // floor keeps negative positions in the right tile, so −0.5 tiles becomes −1 instead of 0.
        int x = (int) Math.floor(tilePoint.getX() / w);
        int y = (int) Math.floor(tilePoint.getY() / h);

        // Sixteen tiles per block along each axis; tile x 37 falls in block 2.
        int blockX = (x >> 4);
        int blockY = (y >> 4);

        // 依次查找偏移为 0, -1, 1 的相邻块
        int dy = 0;
        // The offset runs 0, then −1 (j = 1), then +1 (j = 2), and the loop ends once it turns
        // positive. The same happens for dx, so nine blocks are checked: the row dy 0 first, then
        // −1, then +1.
        for (int j = 0; dy <= 0; j++) {
            if (j % 2 == 0) {
                dy += j;
            } else {
                dy = -j + dy;
            }
            int dx = 0;
            for (int i = 0; dx <= 0; i++) {
                if (i % 2 == 0) {
                    dx += i;
                } else {
                    dx = -i + dx;
                }
                HotspotIndex index = (HotspotIndex) layer.tileLoader.getTile(
                        5, blockX + dx, blockY + dy);
                // Blocks the loader doesn't return are skipped.
                if (index != null) {//是否被选中到
                    HotspotItem hotspot = index.findHotspot(tilePoint, w, h);

                    if (hotspot != null) {
                        layer.selected = hotspot;

                        if (layer.selectListeners != null) {
                            Iterator visitors = layer.selectListeners.iterator();
                            while (visitors.hasNext()) {
                                OverlayVisitor visitor = (OverlayVisitor) visitors
                                        .next();
                                visitor.accept(hotspot);
                            }
                        }
                        // Stops at the first hit, so the centre block wins over its neighbours.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public final boolean onTap(LayerBase tappedLayer, MotionEvent event) {
        return false;
    }
}
