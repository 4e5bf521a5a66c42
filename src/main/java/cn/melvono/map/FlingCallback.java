/*
 * Pauses the map view's overlays when a fast fling starts, and at the end of any fling animation
 * resets the gesture mode to NONE, clears the flinging flag and resumes the overlays.
 */
package cn.melvono.map;

import cn.o.android.anim.AnimatorListener;

final class FlingCallback implements AnimatorListener {
    final FlingController flinger;

    FlingCallback(FlingController flinger) {
        this.flinger = flinger;
    }

    @Override
    public final void onAnimationStart() {
        if (flinger.flinging) {
            flinger.mapView.pauseOverlays();
        }
    }

    @Override
    public final void onAnimationEnd() {
        // Runs whether the animation finished or was cancelled by animateFling or stopFling, so
        // the flag never stays set.
        flinger.mapView.setMode(MapGestureType.NONE);
        flinger.flinging = false;
        flinger.mapView.resumeOverlays();
    }

}
