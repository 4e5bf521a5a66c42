/*
 * Touch listener for overlay markers. A tap removes the activity's selected item from the overlay
 * layer. It then builds a LabelInfo from the target's source point and its name, id and type
 * attributes, and shows it through OcnMapActivity.showLabel. A long press adds the selected item
 * back. Both hand the event to the base listener and return its result.
 */
package cn.oblaria.map;

import android.view.MotionEvent;

import cn.melvono.map.LayerBase;
import cn.melvono.map.LayerHolder;
import cn.melvono.map.OverlayTouchListener;
import cn.o.android.map.geometry.Point2;
import cn.o.android.util.DialogUtil;
import cn.o.config.LabelInfo;

/**
 * Handles taps on map markers and shows their label.
 */
final class MarkerTapHandler extends OverlayTouchListener {

    /**
     * The main app.
     */
    final OcnMapActivity mapActivity;

    /**
     * Create a new instance of MarkerTapHandler.
     */
    MarkerTapHandler(final OcnMapActivity activity) {
        this.mapActivity = activity;
    }

    @Override
	public final boolean onTap(final LayerBase layer, final LayerHolder target,
            final MotionEvent e) {
        // The selected item is removed on every tap, even when the target then lacks what a label
        // needs.
        if (this.mapActivity.selectedItem != null) {
            this.mapActivity.overlayLayer.removeOverlay(this.mapActivity.selectedItem);
        }
        // The source is cast to Point2; a holder with another source type throws here.
        Point2 targetPoint = (Point2) target.getSource();
        String name = (String) target.getAttribute("name");
        // A missing id or type becomes an empty string, which the blank checks below reject.
        String id = target.getAttribute("id") != null ? target
                .getAttribute("id").toString() : "";
        String type = target.getAttribute("type") != null ? target
                .getAttribute("type").toString() : "";
        // All four values must be present or no label is shown. The coordinates are truncated to
        // int, e.g. 12.7 becomes 12.
        if (targetPoint != null && !DialogUtil.isBlank(name)
                && !DialogUtil.isBlank(id) && !DialogUtil.isBlank(type)) {
            // parseInt throws on a non-numeric id, which aborts the tap handling. The type name
            // gives the kind.
            LabelInfo labelInfo = new LabelInfo((int) targetPoint.getX(),
                    (int) targetPoint.getY(), name, Integer.parseInt(id),
                    type);
            // A busId attribute, when present, is copied into the label's text.
            if (target.getAttribute("busId") != null) {
                labelInfo.text = target.getAttribute("busId").toString();
            }
            OcnMapActivity.showLabel(this.mapActivity, labelInfo);
        }
        return super.onTap(layer, target, e);
    }

    @Override
    public final boolean onLongPress(final LayerBase layer,
            final LayerHolder target,
            final MotionEvent e) {
        // A long press re-adds the selected item that a tap removes.
        if (this.mapActivity.selectedItem != null) {
            this.mapActivity.overlayLayer.addOverlay(this.mapActivity.selectedItem);
        }
        return super.onLongPress(layer, target, e);
    }

}
