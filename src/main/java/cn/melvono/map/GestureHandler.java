/*
 * Holds the map view, the GestureDetector and the pinch state that MapTouchListener reads and
 * writes. The detector sends its callbacks to mapTouchListener, which does the real work and calls
 * these callbacks afterwards. Their false results add nothing to its redraw decisions. onTouch
 * only forwards to an optional extra listener.
 */
package cn.melvono.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.o.android.map.geometry.Point2;

public final class GestureHandler implements GestureDetector.OnGestureListener, View.OnTouchListener {
    GestureDetector gestureDetector;
    MapView mapView;
    /**
     * Finger span at the second pointer-down; −1 until a pinch starts.
     */
    float pinchStartDistance = -1.0F;
    /**
     * Scale last applied during a pinch; 1 means nothing is left to commit on pointer-up.
     */
    float pinchScale = 1.0F;
    /**
     * Midpoint of the two fingers at pinch start, used as the zoom focus.
     */
    Point2 lastPoint;
    View.OnTouchListener touchListener;
    View.OnTouchListener mapTouchListener = new MapTouchListener(this);

    public GestureHandler(Context context, MapView mapView) {
        // Field initializers run before this body, so mapTouchListener already exists here.
        gestureDetector = new GestureDetector(context, (GestureDetector.OnGestureListener) mapTouchListener);
        this.mapView = mapView;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                 float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {

    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                  float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Always returns false whether or not an extra listener is installed.
        if (touchListener != null) {
            touchListener.onTouch(v, event);
        }
        return false;
    }
}
