/*
 * Holds an ordered list of points as an open line, drawn as a Path and bounded by a cached box.
 * Both toPath and getBounds read the first point directly, so the list must hold at least one
 * point.
 */
package cn.o.android.map.geometry;

import android.graphics.Matrix;
import android.graphics.Path;

import cn.melvono.map.MapView;

import java.util.ArrayList;

/**
 * 折线
 * 
 *
 */
public final class PolyLine implements Shape
{	
	// 点数组
	private ArrayList points = new ArrayList();

	// 缓存计算得到的包围框
	private BoundingBox cachedBounds = null;
	
	public final Path toPath(MapView viewport, Point2 center, int zoomLevel, Matrix scaleMatrix)
	{
		Path polyLinePath = new Path();
		Point2 point = ((Point2) points.get(0)).transform(viewport, center, zoomLevel, scaleMatrix);
		polyLinePath.moveTo(point.getX(), point.getY());
		// Each later point adds a straight segment from the previous one, and no closing segment
		// is added.
		for (int i = 1; i < points.size(); ++i)
		{
			point = ((Point2) points.get(i)).transform(viewport, center, zoomLevel, scaleMatrix);
			polyLinePath.lineTo(point.getX(), point.getY());
		}
		return polyLinePath;
	}
	
	@Override
	public final BoundingBox getBounds()
	{
		if (null == cachedBounds)
		{
			// 获取包围框顶点坐标
			Point2 point = (Point2) points.get(0);
			float minX = point.getX();
			float minY = point.getY();
			float maxX = point.getX();
			float maxY = point.getY();
			
			for (int i = 1; i < points.size(); ++i)
			{
				point = (Point2) points.get(i);
				if (point.getX() < minX)
				{
					minX = point.getX();
				}
				else if (point.getX() > maxX)
				{
					maxX = point.getX();
				}
				
				if (point.getY() < minY)
				{
					minY = point.getY();
				}
				else if (point.getY() > maxY)
				{
					maxY = point.getY();
				}
			}
			cachedBounds = new BoundingBox(minX, minY, maxX, maxY);
		}
		return cachedBounds;
	}
	
	@Override
	public final void clear()
	{
		int size = points.size();
		for (int i = 0; i < size; ++i)
		{
			((Point2) points.get(i)).clear();
		}
		points.clear();
	}
}
