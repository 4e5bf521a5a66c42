/*
 * Base class for map layers. It holds the owning MapView, a dirty flag, the z-index, visibility, a
 * zoom config and the layer's touch listeners. attach stores the view and calls onReady at once
 * only when the view is already ready. Subclasses draw full frames through draw and tile-sized
 * repaints through drawOverlay. The listener list is created lazily on first add.
 */
package cn.melvono.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import cn.o.android.map.geometry.LayerConfig;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.touch.TouchListener;

import java.util.ArrayList;

public abstract class LayerBase {
    protected MapView mapView;
    /**
     * Volatile so a write on one thread is seen by a reader on another, such as the draw thread.
     */
    protected volatile boolean dirty = true;
    protected int zIndex;
    protected ArrayList listeners;
    private LayerConfig zoomState;
    private boolean visible = true;
    protected float scale = 1;
    protected Point2 point = null;

    abstract void draw(int action, Canvas canvas,
                       MapGestureType mode, Point2 center, int zoomLevel, Matrix scaleMatrix, Matrix transformMatrix);

    abstract void scaleBy(float scaleFactor, Point2 center, Point2 origin);

    abstract void drawOverlay(Canvas canvas, Point2 center, Rect bounds,
                              Matrix scaleMatrix, Object... params);

    abstract void onReady();

    abstract void onDetach();

    final void attach(MapView mapView) {
        this.mapView = mapView;
        if (mapView.ready) {
            onReady();
        }
    }

    public final void addListener(TouchListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        // Appends after the listeners already present.
        addListenerAt(listeners.size(), listener);
    }

    protected final void addListenerAt(int index, TouchListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        // The index must lie between 0 and the current size; otherwise ArrayList throws
        // IndexOutOfBoundsException.
        listeners.add(index, listener);
    }

    protected final void setZoomState(LayerConfig zoomState) {
        this.zoomState = zoomState;
    }

    public final LayerConfig getZoomState() {
        return zoomState;
    }

    public final boolean isVisible() {
        return visible;
    }

    final void setZIndex(int index) {
        this.zIndex = index;
    }

    public final int getZIndex() {
        return zIndex;
    }

    final ArrayList getListeners() {
        // Returns a shallow copy, so callers can iterate while listeners are added. Returns null
        // if none were ever added.
        return listeners == null ? null : (ArrayList) listeners.clone();
    }
}
