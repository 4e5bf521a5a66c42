/*
 * Overlay group that shows selectable hotspots on top of the OcnMapLayer set through
 * setProjection. Hotspot blocks at zoom 5 are fetched by tileLoader from URLs built with
 * tileUrlFormat. TapListener, placed first among the listeners, finds the hotspot under a tap,
 * stores it in selected and notifies selectListeners, and draw outlines it with selectedStyle.
 * Hotspots only work while the projection's zoom delta is 4 or less. setProjection must be called
 * before onReady, isInvalid, draw or any tap, since each of them dereferences projection.
 */
package cn.melvono.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import cn.o.android.map.geometry.Shape;
import cn.o.android.map.touch.OverlayVisitor;
import cn.o.android.style.AbstractStyle;
import cn.o.android.style.PolygonStyle;

import java.util.ArrayList;

public final class OnlineTileLayer extends OverlayGroup implements TileProvider {
    private String tileUrlFormat;

    OcnMapLayer projection;

    HotspotItem selected = null;

    ArrayList selectListeners = null;

    private AbstractStyle selectedStyle;

    HotspotLayer tileLoader;

    public OnlineTileLayer(int sourceId, String url) {

        super(cn.o.android.map.geometry.LayerConfig.create());


        tileLoader = new HotspotLayer(this, "OCNJS/" + sourceId);
        // Format arguments are the host index, x and y, and the zoom-5 path segment is fixed.
        tileUrlFormat = url + "/3/5/%1$s/%2$s,%3$s.js";

        // 显示/隐藏热点
        addListenerAt(0, new TapListener(this));

        cn.o.android.style.PolylineStyle polylineStyle = new cn.o.android.style.PolylineStyle();
        polylineStyle.applyStrokeWidth();
        PolygonStyle multiStyle = new PolygonStyle(polylineStyle);
        multiStyle.setAlpha(100);
        // The default selection style is a polygon style wrapping a polyline with stroke width
        // applied, at alpha 100.
        selectedStyle = multiStyle;
    }

    public final void setTileSource(int sourceId, String url) {
        tileLoader.changeCacheDirectory("OCNJS/" + sourceId);
        tileUrlFormat = url + "/3/5/%1$s/%2$s,%3$s.js";
    }


    @Override
    final void onReady() {
        BitmapTilesManager tileCache = projection.getTileCache();
        // The hotspot cache gets a third of the map tile cache; a capacity of 300 gives 100.
        tileLoader.setCapacity(tileCache.getCapacity() / 3);
        // Evictions from the projection's tile cache now trigger hotspot prefetching.
        tileCache.setRequester(new HotspotPrefetcher(this));
        super.onReady();
    }

    public final void setRenderer(AbstractStyle renderer) {
        selectedStyle = renderer;
    }

    public final void addSelectListener(OverlayVisitor visitor) {
        if (selectListeners == null) {
            selectListeners = new ArrayList();
        }
        selectListeners.add(visitor);
    }

    public final void removeSelectListener(OverlayVisitor visitor) {
        if (selectListeners != null) {
            selectListeners.remove(visitor);
        }
    }

    public final void setProjection(OcnMapLayer projection) {
        this.projection = projection;
    }

    @Override
    public final boolean isCached(int zoom, int x, int y) {
        return false;
    }

    @Override
    public final boolean isInvalid(int zoom, int x, int y) {

        int zoomLevel = projection.getZoomDelta();
        // Above delta 4 every tile counts as invalid, because hotspots aren't shown there.
        if (zoomLevel > 4) {
            return true;
        }

        //  计算O图的x , y
        int[] coords = scaleTileCoords(zoomLevel, zoom, x, y);
        x = coords[0];
        y = coords[1];

        // Checks a ratio×ratio block and returns false at the first map tile in range. For zoom 6
        // and zoomLevel 4, x=3 becomes 12, ratio is 4, and x 12..15 by y 12..15 is checked (16
        // tiles).
        int ratio = 1 << (zoom - zoomLevel);
        for (int i = 0; i < ratio; i++) {
            for (int j = 0; j < ratio; j++) {
                if (!projection.isInvalid(zoomLevel, x + i, y + j)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Moves tile coordinates between zooms with arithmetic shifts. For maxZoom 5, zoom 3 and x 8
     * the shift is right by 2, giving 2. For maxZoom 4, zoom 6 and x 3 the shift is left by 2,
     * giving 12. Negative coordinates round down.
     */
    static int[] scaleTileCoords(int maxZoom, int zoom, int x, int y) {

        int delta = maxZoom - zoom;
        if (delta > 0) {
            return new int[]{x >> delta, y >> delta};
        } else {
            return new int[]{x << -delta, y << -delta};
        }
    }

    @Override
    public final int[] toTileCoords(int zoom, int x, int y) {
        return null;
    }

    @Override
    public final String getUrl(int zoom, int x, int y) {
        // Integer division groups every ten columns under one host index. Example: x 37, y 12
        // produce url + "/3/5/3/37,12.js".
        int hostnameIndex = (x / 10);
        return String.format(tileUrlFormat, hostnameIndex, x, y);
    }

    @Override
    final void draw(int action, Canvas canvas,
                    MapGestureType mode, cn.o.android.map.geometry.Point2 center, int zoomLevel, Matrix scaleMatrix, Matrix transformMatrix) {
        if (!isVisible()) {
            return;
        }

        cn.o.android.map.geometry.LayerConfig config = getZoomState();
        // Skips drawing when the layer's config is for a different provider type than the view's
        // current provider.
        if (null != config && config.getType() != mapView.getProvider().getType()) {
            return;
        }
        // The group's own contents are drawn first, so the selection outline ends up on top.
        super
                .draw(action, canvas, mode, center, zoomLevel, scaleMatrix, transformMatrix);

        // Works on a copy so the caller's scaleMatrix stays unchanged. During ZOOM the gesture matrix transformMatrix is
        // appended.
        Matrix matrix = new Matrix(scaleMatrix);
        if (mode == MapGestureType.ZOOM) {
            matrix.postConcat(transformMatrix);
        }

        if (projection.getZoomDelta() <= 4 && selected != null) {

            // The selected content must be a MultiPolygon. It is drawn only when its transformed
            // bounds intersect the view.
            if (((cn.o.android.map.geometry.MultiPolygon) selected.content).getBounds()
                    .intersectsTransformed(mapView, center, zoomLevel, matrix)) {
                selectedStyle.draw(canvas, (Shape) selected.content, mapView,
                        center, zoomLevel, matrix);
            }
        }
    }

    @Override
    final void drawOverlay(Canvas canvas, cn.o.android.map.geometry.Point2 center, Rect bounds,
                           Matrix scaleMatrix, Object... params) {
        super.drawOverlay(canvas, center, bounds, scaleMatrix, params);

        // params[0] must be an Integer zoom level. Mode NONE keeps the null transformMatrix from being
        // concatenated.
        int zoomLevel = (Integer) params[0];
        draw(-99999, canvas, MapGestureType.NONE, center, zoomLevel, scaleMatrix, null);

    }

    @Override
    public final void pause() {
        // Pause and resume only affect the hotspot loader.
        tileLoader.cancel();
    }

    @Override
    public final void resume() {
        tileLoader.resume();
    }

    @Override
    final void onDetach() {
        super.onDetach();
        tileLoader.destroy();
        // Releases the loader and the selection style, so the layer can't draw again after
        // detaching.
        selectedStyle.recycle();
    }
}
