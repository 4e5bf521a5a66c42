/*
 * Gesture mode of the map: idle, panning or pinch-zooming.
 */
package cn.melvono.map;

public enum MapGestureType {
    NONE, PAN, ZOOM;
}
