/*
 * Single-view overlay placed on a map. create() inflates the overlay layout into it and binds the
 * map. show() stores a geographic point and offsets, then attaches the view or updates its layout.
 * updatePosition() recomputes the screen spot after a map transform and posts the change to the
 * map's message queue. hide() only sets GONE, so the view stays attached and later show() calls
 * take the relayout branch.
 */
package cn.o.android.map.overlay;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.melvono.map.MapView;
import cn.o.android.map.geometry.Point2;
import cn.o.android.util.TileMath;
import cn.oblaria.map.R;

public final class OverlayView extends RelativeLayout
        implements MapOverlay {

    private MapView mapView;
    private Point2 geoPoint;
    int offsetX = 0;
    int offsetY = 0;

    private OverlayView(Context context) {
        super(context);
    }

    public static MapOverlay create(Context context, MapView mapView) {
        OverlayView overlay = new OverlayView(context);
        // attachToRoot is true, so the inflated layout becomes this view's child and getView()
        // returns it.
        LayoutInflater.from(context).inflate(R.layout.overlay_view, overlay, true);
        overlay.mapView = mapView;
        return overlay;
    }

    @Override
    public final void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public final void show(Point2 pos, int xOff, int yOff) {
        offsetX = xOff;
        offsetY = yOff;
        // Kept for updatePosition(), which reprojects it; it stays null until the first show().
        geoPoint = pos;
        Point2 screenPos = mapView.toScreenPoint(pos);

        // A parent means an earlier show() already added this view, so only the layout params
        // change; adding a view that already has a parent throws IllegalStateException.
        if (getParent() != null) {
            MapView.LayoutParams lp = new MapView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    screenPos,
                    0,
                    offsetX,
                    offsetY);
            setLayoutParams(lp);
        } else {
            MapView.LayoutParams lp = new MapView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    screenPos, 0, xOff, yOff);
            mapView.addView(this, lp);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public final void updatePosition(Point2 pos, Matrix matrix) {
        // Hidden overlays skip both the projection and the post.
        if (getVisibility() != View.GONE) {
            Point2 point = TileMath.toCanvasOffset(
                    mapView.projectPoint(geoPoint),
                    pos,
                    matrix,
                    mapView.getWidth(),
                    mapView.getHeight()
            );
            mapView.post(new OverlayUpdater(this, point));
        }
    }

    @Override
    public final View getView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
