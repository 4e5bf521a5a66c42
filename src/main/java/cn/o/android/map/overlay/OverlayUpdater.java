/*
 * Deferred repositioning step for an overlay: holds a screen point that is already computed and,
 * when run, applies map layout params built from it.
 */
package cn.o.android.map.overlay;

import android.view.ViewGroup;

import cn.melvono.map.MapView;
import cn.o.android.map.geometry.Point2;

final class OverlayUpdater implements Runnable {

    final OverlayView owner;
    private final Point2 position;

    OverlayUpdater(OverlayView overlayView, Point2 point) {
        owner = overlayView;
        position = point;
    }

    @Override
    public final void run() {
        // The offsets are read from the owner when this runs, not when it is posted, so a show()
        // in between changes them.
        MapView.LayoutParams lp = new MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                position, 0, owner.offsetX, owner.offsetY);
        owner.setLayoutParams(lp);
    }
}
