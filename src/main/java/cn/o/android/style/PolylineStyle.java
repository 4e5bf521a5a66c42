/*
 * Strokes every path of a MultiPolyline with the inherited stroke paint; other shapes draw nothing
 * and recycle holds nothing to free.
 */
package cn.o.android.style;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import cn.melvono.map.MapView;
import cn.o.android.map.geometry.MultiPolyline;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.geometry.Shape;

public final class PolylineStyle extends StrokeStyle {

	public PolylineStyle() {
		super();
		// Only the color is set here; the stroke width stays Paint's default hairline until
		// applyStrokeWidth sets it to 2 pixels.
		resetColor();
	}
	
	@Override
	public final void draw(Canvas canvas, Shape geometry, MapView mapView,
			Point2 center, int zoom, Matrix matrix) {
		if (geometry instanceof MultiPolyline) {			
			Path[] paths = ((MultiPolyline) geometry).toPaths(
					mapView, center, zoom, matrix); 
			
			for (Path path : paths)
				canvas.drawPath(path, paint);
		}
	}

	@Override
	public final void recycle() {		
	}

}
