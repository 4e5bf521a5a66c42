/*
 * Does the gesture work for GestureHandler. onTouch handles raw actions, then passes the event to
 * the owner's GestureDetector, which calls back into this class. Taps and single tap-ups are
 * offered first to the TouchListeners of each visible layer, and a handled tap requests a redraw.
 * Scrolls pan the map by whole pixels. Flings start a fling with reversed velocity. A two-finger
 * spread above 20 px switches to ZOOM: moves preview the scale with touchZoomTo and pointer-up
 * commits it with zoomTo. Pinch state lives in the owner's fields.
 */
package cn.melvono.map;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.o.android.map.geometry.Point2;
import cn.o.android.map.touch.TouchListener;

import java.util.ArrayList;
import java.util.Iterator;

final class MapTouchListener implements GestureDetector.OnGestureListener, View.OnTouchListener {
    final GestureHandler owner;
    /** The part of the scroll under one pixel, not yet panned. */
    private float restX, restY;

    public MapTouchListener(GestureHandler owner) {
        this.owner = owner;
    }

    /**
     * Distance between the first two pointers; for pointers at (0,0) and (30,40) it is 50. Any
     * exception from the pointer lookup, such as a missing second pointer, yields 0.
     */
    private static float spanOf(MotionEvent event) {
        try {
            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0F;
    }

    /**
     * Halfway point between the first two pointers, or null if the lookup throws.
     */
    private static Point2 midpointOf(MotionEvent event) {
        try {
            float x = (float) ((event.getX(0) + event.getX(1)) / 2.0D);
            float y = (float) ((event.getY(0) + event.getY(1)) / 2.0D);
            return new Point2(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        boolean handled = false;
        // Clears the carried remainder at each new gesture, so a fraction left from the last drag
        // doesn't move the map.
        restX = restY = 0;

        LayerBase[] layers = owner.mapView.getOverlays();
        for (LayerBase layer : layers) {
            if (!layer.isVisible()) {
                continue;
            }
            ArrayList listeners = layer.getListeners();
            if (listeners != null) {
                Iterator iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    TouchListener listener = (TouchListener) iterator.next();
                    // Non-short-circuit OR, so every listener is called even after one reports
                    // handled.
                    handled |= listener.onTap(layer, e);
                }
            }
        }

        // The owner's onDown always returns false, so only a handled listener triggers the redraw.
        if (handled || owner.onDown(e)) {
            owner.mapView.requestRedraw();
        }
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {
        LayerBase[] layers = owner.mapView.getOverlays();
        int count = layers.length;

        for (int index = 0; index < count; ++index) {
            LayerBase layer = layers[index];
            if (!layer.isVisible()) {
                continue;
            }
            ArrayList listeners = layer.getListeners();
            if (listeners != null) {
                Iterator iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    iterator.next();
                }
            }

        }

        owner.onFling(e1, e2, velocityX, velocityY);

        // Velocity is negated to match the sign of onScroll's distances, which point opposite to
        // the finger's motion.
        owner.mapView.fling(-velocityX, -velocityY);
        Log.d("MapOnTouchListener", "onFling-" + velocityX + "," + velocityY);
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        LayerBase[] layers = owner.mapView.getOverlays();
        int count = layers.length;

        for (int index = 0; index < count; ++index) {
            LayerBase overlay = layers[index];
            if (overlay.isVisible()) {
                ArrayList listeners = overlay.getListeners();
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        iterator.next();
                    }
                }
            }
        }

        owner.onLongPress(e);
    }

    @Override
    public final boolean onScroll(MotionEvent down, MotionEvent e,
                                  float distanceX, float distanceY) {
        LayerBase[] layers = owner.mapView.getOverlays();
        int count = layers.length;

        for (int index = 0; index < count; ++index) {
            LayerBase layer = layers[index];
            if (!layer.isVisible()) {
                continue;
            }
            ArrayList listeners = layer.getListeners();

            if (listeners != null) {
                Iterator iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    iterator.next();
                }
            }
        }

        // Whole pixels are panned; the rest is carried to the next scroll, so 0.7 twice pans 1.
        distanceX += restX;
        distanceY += restY;
        int realDx = (int) distanceX;
        int realDy = (int) distanceY;
        restX = distanceX - realDx;
        restY = distanceY - realDy;

        // Nothing happens until the carried total reaches a whole pixel. Example: 2.6 plus a
        // remainder of 0.5 gives 3.1, so the map pans 3 and 0.1 is carried.
        if (realDx != 0 || realDy != 0) {
            // 拖滑动状态
            owner.mapView.setMode(MapGestureType.PAN);
            // The owner gets the fractional totals, while the map is panned by their integer
            // parts.
            owner.onScroll(down, e, distanceX, distanceY);
            owner.mapView.panBy(realDx, realDy);
        }
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
        LayerBase[] layers = owner.mapView.getOverlays();
        int count = layers.length;

        for (int index = 0; index < count; ++index) {
            LayerBase layer = layers[index];
            if (!layer.isVisible()) {
                continue;
            }
            ArrayList listeners = layer.getListeners();
            if (listeners != null) {
                Iterator iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    iterator.next();
                }
            }

        }

        owner.onShowPress(e);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        boolean handled = false;

        LayerBase[] layers = owner.mapView.getOverlays();
        for (LayerBase layer : layers) {
            if (!layer.isVisible()) {
                continue;
            }
            ArrayList listeners = layer.getListeners();
            if (listeners != null) {
                Iterator iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    TouchListener listener = (TouchListener) iterator.next();
                    // Single tap-up is delivered to the listeners' onLongPress; with
                    // OnlineTileLayer's TapListener this is what selects a hotspot.
                    handled |= listener.onLongPress(layer, e);
                }
            }
        }

        if (handled || owner.onSingleTapUp(e)) {
            owner.mapView.requestRedraw();
        }
        return false;
    }


    @Override
    final public boolean onTouch(View view, MotionEvent motionEvent)
    {
        LayerBase[] layers = owner.mapView.getOverlays();
        int count = layers.length;

        for (int index = 0; index < count; ++index)
        {
            LayerBase overlay = layers[index];
            if (!overlay.isVisible())
            {
                continue;
            }
            ArrayList listeners = overlay.getListeners();
            if (listeners == null)
            {
                continue;
            }
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext())
            {
                iterator.next();
            }

        }

        // Masking removes the pointer-index bits, so the pointer-down and pointer-up cases match
        // for any finger.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any scroll that is still running before the gesture begins.
                owner.mapView.stopScroll();
                break;

            case MotionEvent.ACTION_UP:
                owner.mapView.setMode(MapGestureType.NONE);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinches whose starting span is 20 px or less never enter ZOOM, and the mode
                // stays unchanged.
                owner.pinchStartDistance = spanOf(motionEvent);
                if (owner.pinchStartDistance > 20.0F)
                {
                    owner.lastPoint = midpointOf(motionEvent);
                    owner.mapView.sendStateMessage(-9997, 100002);
                    owner.mapView.setMode(MapGestureType.ZOOM);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (owner.mapView.getMode() == MapGestureType.ZOOM)
                {
                    // A scale of 1 means no move passed the thresholds, so there is no zoom to
                    // commit. The reset prepares the next pinch.
                    if (owner.pinchScale != 1.0F)
                    {
                        owner.mapView.zoomTo(owner.lastPoint, owner.pinchScale);
                        owner.pinchScale = 1.0F;
                    }
                    owner.mapView.setMode(MapGestureType.NONE);
                }
                Log.d("MapOnTouchListener", "ACTION_POINTER_UP");
                break;

            case MotionEvent.ACTION_MOVE:
                if (owner.mapView.getMode() == MapGestureType.ZOOM )
                {
                    float distance = spanOf(motionEvent);
                    // Span changes within 20 px of the start are ignored.
                    if (Math.abs(distance - owner.pinchStartDistance) > 20F)
                    {
                        // Example: start span 100 and current span 150 give scale 1.5. A later
                        // 1.55 is skipped because it differs by no more than 0.1, while 1.65 is
                        // applied.
                        float scale = distance / owner.pinchStartDistance;
                        if (Math.abs(owner.pinchScale - scale) > 0.10000000000000001D)
                        {
                            owner.pinchScale = scale;
                            owner.mapView.touchZoomTo(owner.lastPoint, scale);
                        }
                    }
                    break;
                } else
                {
                    // Any move outside ZOOM switches to PAN, even before onScroll has moved the
                    // map.
                    owner.mapView.setMode(MapGestureType.PAN);
                }
                break;

            default:
                break;
        }

        // During ZOOM the owner's extra touch listener isn't called at all.
        if (owner.mapView.getMode() != MapGestureType.ZOOM  && owner.onTouch(view, motionEvent))
        {
            owner.mapView.requestRedraw();
        }
        // The detector's result becomes this listener's return value.
        return owner.gestureDetector.onTouchEvent(motionEvent);
    }

}
