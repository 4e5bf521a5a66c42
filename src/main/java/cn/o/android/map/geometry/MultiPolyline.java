/*
 * Groups polylines into one shape that is drawn as one Path per line and bounded by the union of
 * their boxes. The union is computed on the first getBounds call and then cached. clear empties
 * the list after clearing each line's points.
 */
package cn.o.android.map.geometry;

import android.graphics.Matrix;
import android.graphics.Path;

import cn.melvono.map.MapView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 多折线图形组
 * 
 *
 */
public final class MultiPolyline implements Shape
{
	private ArrayList polylines = new ArrayList();
	
	// 缓存计算得到的包围框
	private BoundingBox cachedBounds = null;
	
	public final Path[] toPaths(MapView mapView, Point2 center, int zoomLevel, Matrix scaleMatrix)
	{
		// The paths keep list order, and every line is projected with the same center, zoom and
		// scale matrix.
		Path[] polyLinePaths = new Path[polylines.size()];
		for (int i = 0; i < polylines.size(); ++i)
		{
			polyLinePaths[i] = ((PolyLine) polylines.get(i)).toPath(mapView, center, zoomLevel, scaleMatrix);
		}
		return polyLinePaths;
	}
	
	@Override
	public final BoundingBox getBounds()
	{
		if (null == cachedBounds)
		{
			// Same seeding as the polygon group: an empty group keeps the seed values.
			float minX = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;
		
			for (Iterator iterator = polylines.iterator(); iterator.hasNext();)
			{
				BoundingBox polylineBounds = ((PolyLine) iterator.next()).getBounds();
				
				if (polylineBounds.getMinX() < minX)
				{
					minX = polylineBounds.getMinX();
				}
				
				if (polylineBounds.getMaxX() > maxX)
				{
					maxX = polylineBounds.getMaxX();
				}
				
				if (polylineBounds.getMinY() < minY)
				{
					minY = polylineBounds.getMinY();
				}
				
				if (polylineBounds.getMaxY() > maxY)
				{
					maxY = polylineBounds.getMaxY();
				}
			}
			// The constructor takes left, top, right, bottom, so the min values go first.
			cachedBounds = new BoundingBox(minX, minY, maxX, maxY);
		}
		return cachedBounds;
	}
	
	@Override
	public final void clear()
	{
		int size = polylines.size();
		for (int i = 0; i < size; ++i)
		{
			((PolyLine) polylines.get(i)).clear();
		}
		polylines.clear();
	}
}
