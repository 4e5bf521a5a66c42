/*
 * Holds an axis-aligned rectangle in map coordinates and tests whether it can overlap a map view's
 * screen. The test projects the min and max corners through Point2.transform with the view's
 * center, zoom and scale matrix. It rejects the box only when the box lies wholly past the right
 * or bottom edge, or wholly before the left or top edge.
 */
package cn.o.android.map.geometry;

import android.graphics.Matrix;

import cn.melvono.map.MapView;

/**
 * 包围框
 * 
 *
 */
public final class BoundingBox implements Shape
{	
	// 包围框范围
	private float minX = Float.NaN;
	private float maxX = Float.NaN;
	private float minY = Float.NaN;
	private float maxY = Float.NaN;
	
	/**
	 * The arguments map as left to minX, top to minY, right to maxX and bottom to maxY, so callers
	 * pass the min values first.
	 */
	public BoundingBox(float left, float top, float right, float bottom)
	{
		minX = left;
		maxX = right;
		minY = top;
		maxY = bottom;
	}
	
	public final float getMinX()
	{
		return minX;
	}
	
	/**
	 * 包围框是否在MapView范围内，或者和MapView范围有相交
	 * 
	 * @param viewport 视图
	 * @return boolean
	 */
	public final boolean intersects(MapView viewport)
	{
		return intersectsTransformed(viewport, viewport.getCenter(), viewport.getZoomLevel(), viewport.getScaleMatrix());
	}
		
	/**
	 * 包围框是否在MapView范围内，或者和MapView范围有相交
	 * 
	 * @param viewport
	 * @param centerPoint
	 * @param zoomLevel
	 * @param scaleMatrix
	 * @return boolean
	 */
	public final boolean intersectsTransformed(MapView viewport, Point2 centerPoint, int zoomLevel, Matrix scaleMatrix)
	{
		// Only map type -999 is tested, and every other type counts as visible; when both corner
		// checks pass, case -999 falls through to default and returns true.
		switch (viewport.getProvider().getType())
		{
			case -999:
				Point2 point = new Point2(minX, minY).transform(viewport, centerPoint, zoomLevel, scaleMatrix);
				if ((point.getX() > viewport.getWidth()) || (point.getY() > viewport.getHeight()))
				{
					// 不在可视范围内
					return false;
				}

				point = new Point2(maxX, maxY).transform(viewport, centerPoint, zoomLevel, scaleMatrix);
				if ((point.getX() <= 0) || (point.getY() <= 0))
				{
					// 不在可视范围内
					return false;	
				}
			default:
				return true;
		}
	}
	
	public final float getMinY()
	{
		return minY;
	}
	
	public final float getMaxX()
	{
		return maxX;
	}
	
	public final float getMaxY()
	{
		return maxY;
	}
	
	@Override
	public final BoundingBox getBounds()
	{
		return this;
	}
	
	@Override
	public final void clear()
	{
	}
}
