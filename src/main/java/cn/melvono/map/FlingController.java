/*
 * Turns fling velocity into a decelerating pan. startFling scales the velocity by flingFactor and
 * treats flingSpeedLimit as a constant deceleration to get a stop time and a stop distance. It
 * splits that distance into x and y, then hands the start and end points to animateFling, which
 * reuses one ValueAnimator. Each animator update moves the map view to the current point, and
 * FlingCallback pauses and resumes the overlays around the run.
 */
package cn.melvono.map;

import cn.o.android.anim.AnimatorUpdateListener;
import cn.o.android.anim.ValueAnimator;

public final class FlingController implements AnimatorUpdateListener {
    MapView mapView;

    /**
     * Set only by startFling for fast flings and cleared by FlingCallback; FlingCallback reads it
     * to decide whether to pause the overlays.
     */
    boolean flinging = false;
    private ValueAnimator flingAnimator;
    private float flingSpeedLimit = 1800.0F;
    private float flingFactor = 0.2F;

    public FlingController(MapView mapView) {
        this.mapView = mapView;
        flingAnimator = new ValueAnimator();
        flingAnimator.addUpdateListener(this);
        flingAnimator.addListener(new FlingCallback(this));
    }

    /**
     * Triples the deceleration, so flings stop in a third of the time and cover a third of the
     * distance (distance is speed² / (2 × limit)).
     */
    public final void setFastFling() {
        flingSpeedLimit = 5400.0F;
    }

    final void startFling(float startX, float startY, float velocityX,
                          float velocityY) {

        // Only flings faster than 3000 on either axis set flinging, so only those pause the
        // overlays.
        if (Math.abs(velocityX) > 3000.0F || Math.abs(velocityY) > 3000.0F) {
            flinging = true;
        }
        float endX = velocityX * flingFactor;
        float endY = velocityY * flingFactor;

        mapView.setMode(MapGestureType.PAN);


        // Worked example: velocity (1000, 0) gives endX 200 and speed 200. time is 200/1800 ≈
        // 0.111 s, and distance is 22.2 − 11.1 ≈ 11.1, which equals 200²/(2·1800).
        double speed = Math.sqrt(endX * endX + endY * endY);

        double time = Math.abs(speed / flingSpeedLimit);

        double distance = speed * time - flingSpeedLimit * time * time / 2.0;

        // atan of the absolute ratio gives an angle in the first quadrant, and lines below restore
        // the signs. If endX is 0 and endY isn't, the float ratio is infinite, the angle is π/2,
        // and all of the distance goes to y.
        double angle = Math.atan(Math.abs(endY / endX));
        float dx = (float) (Math.cos(angle) * distance);
        float dy = (float) (distance * Math.sin(angle));

        endX = startX + (endX < 0.0F ? -dx : dx);
        endY = startY + (endY < 0.0F ? -dy : dy);
        // The duration is converted to whole milliseconds, so 0.111 s becomes 111.
        animateFling(startX, startY, endX, endY, (long) (time * 1000.0D));
    }

    final void animateFling(float startX, float startY, float endX, float endY,
                            long duration) {


        // Stops any running fling first, so the animator can be reconfigured and restarted without
        // overlapping updates.
        flingAnimator.cancel();


        flingAnimator.setDuration(duration);

        flingAnimator.setFloatValues(new float[]{startX, startY}, new float[]{
                endX, endY});
        try {
            flingAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float[] values = animation.getCurrentValues();
        // Interpolated coordinates are truncated to int before the map is moved.
        mapView.moveTo((int) values[0], (int) values[1]);
    }

    public final void stopFling() {
        flingAnimator.cancel();
    }
}
