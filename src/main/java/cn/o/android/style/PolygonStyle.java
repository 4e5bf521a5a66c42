/*
 * Fills each path of a MultiPolygon with the inherited fill paint, then strokes the same path with
 * the outline's paint when an outline is set; other shapes draw nothing.
 */
package cn.o.android.style;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import cn.melvono.map.MapView;
import cn.o.android.map.geometry.MultiPolygon;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.geometry.Shape;

public final class PolygonStyle extends AbstractStyle {

	/**
	 * This constructor skips resetColor, so the paint keeps Paint's default color.
	 */
	public PolygonStyle() {
		super();
	}
	
	public PolygonStyle(StrokeStyle outline) {
		super();
		// Sets an opaque white fill, then applies the stored alpha.
		resetColor();
		setOutline(outline);
	}

	@Override
	public final void draw(Canvas canvas, Shape geometry, MapView mapView,
			Point2 center, int zoom, Matrix matrix) {
		if (geometry instanceof MultiPolygon) {

			Path[] paths = ((MultiPolygon) geometry).toPaths(
					mapView, center, zoom, matrix);

			// Each path is filled before it is stroked, so the outline lies on top of the fill.
			for (Path path : paths) {
				canvas.drawPath(path, paint);
				if (outline != null)
					canvas.drawPath(path, outline.paint);
			}
		}
	}


	@Override
	public final void recycle() {
	}	

}
