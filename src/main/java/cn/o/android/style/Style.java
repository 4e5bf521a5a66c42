/*
 * Drawing contract: draw renders a shape onto the canvas for the map view's center, zoom and
 * transform matrix, and recycle releases what the style holds.
 */
package cn.o.android.style;

import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.melvono.map.MapView;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.geometry.Shape;

import java.io.Serializable;

public interface Style extends Serializable {

	public void draw(Canvas canvas, Shape geometry, MapView mapView,
			Point2 center, int zoom, Matrix matrix);
	
	public void recycle();	
	
}
