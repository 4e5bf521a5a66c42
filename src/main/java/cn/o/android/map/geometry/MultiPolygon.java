/*
 * Groups polygons into one shape that can be stored as bytes, drawn as paths, bounded and
 * hit-tested. writeTo and readFrom share one layout: a tag byte 3, a big-endian 4-byte polygon
 * count, then each Polygon's own record in list order. getByteLength gives the size of that
 * layout, so a caller can size the output array before writing. The union bounding box is cached,
 * and only addPolygon and readFrom drop it.
 */
package cn.o.android.map.geometry;

import android.graphics.Matrix;
import android.graphics.Path;

import cn.melvono.map.MapView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 多边形图形组
 * 
 *
 */
public final class MultiPolygon implements Shape
{	
	private ArrayList polygons = new ArrayList();
	
	// 缓存计算得到的包围框
	private BoundingBox cachedBounds = null;
	
	public final int getByteLength()
	{
		int length = 0;
		for (Iterator iterator = polygons.iterator(); iterator.hasNext();)
		{
			length = length + ((Polygon) iterator.next()).getByteLength();
		}
		// The five extra bytes are one tag byte plus four count bytes; for example, two polygons
		// of 4 points take 37 bytes each, so the total is 74 + 5 = 79.
		return length + 5;
	}
	
	public final int writeTo(byte[] output, int offset)
	{
		// 写入标识符
		output[offset++] = 3;

		int size = polygons.size();
		for (int i = 0, shift = 24; i < 4; ++i, ++offset, shift -= 8)
		{
			output[offset] = (byte) ((size >> shift) & 0xFF);
		}
	
		// 按顺序写入每一个多边形
		for (Iterator iter = polygons.iterator(); iter.hasNext();)
		{
			offset = ((Polygon) iter.next()).writeTo(output, offset);
		}
		// 返回新的存储偏移量
		return offset;
	}
	
	public final Boolean contains(Point2 point)
	{
		// Hit-testing covers only a group of exactly one polygon; an empty group, or one with
		// several polygons, always answers false.
		if (1 == polygons.size())
		{
			return Boolean.valueOf(((Polygon) polygons.get(0)).contains(point));
		}
		else
		{
			return Boolean.valueOf(false);
		}
	}
	
	public final void addPolygon(Polygon polygon)
	{
		polygons.add(polygon);
		cachedBounds = null;
	}
	
	public final Path[] toPaths(MapView mapView, Point2 center, int zoomLevel, Matrix scaleMatrix)
	{
		Path[] polygonPaths = new Path[polygons.size()];
		for (int i = 0; i < polygons.size(); ++i)
		{
			polygonPaths[i] = ((Polygon) polygons.get(i)).toPath(mapView, center, zoomLevel, scaleMatrix);
		}
		return polygonPaths;
	}
	
	public final int readFrom(byte[] input, int offset)
	{
		polygons.clear();
		cachedBounds = null;
		// A wrong tag returns -1 after the list has already been emptied.
		if (3 != input[offset++])
		{
			return -1;
		}
		int count = (input[offset++] & 255) << 24;
		count |= (input[offset++] & 255) << 16;
		count |= (input[offset++] & 255) << 8;
		count |= input[offset++] & 255;

		// Each polygon's readFrom returns the offset where the next record starts, so the records
		// must be read in their stored order.
		for (int i = 0; i < count; i++)
		{
			Polygon polygon = new Polygon();
			offset = polygon.readFrom(input, offset);
			polygons.add(polygon);
		}
		return offset;
	}
	
	@Override
	public final BoundingBox getBounds()
	{
		if (null == cachedBounds)
		{
			// An empty group gives MAX_VALUE/-MAX_VALUE bounds.
			float minX = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;
		
			for (Iterator iterator = polygons.iterator(); iterator.hasNext();)
			{
				BoundingBox polygonBounds = ((Polygon) iterator.next()).getBounds();
				
				if (polygonBounds.getMinX() < minX)
				{
					minX = polygonBounds.getMinX();
				}
				
				if (polygonBounds.getMaxX() > maxX)
				{
					maxX = polygonBounds.getMaxX();
				}
				
				if (polygonBounds.getMinY() < minY)
				{
					minY = polygonBounds.getMinY();
				}
				
				if (polygonBounds.getMaxY() > maxY)
				{
					maxY = polygonBounds.getMaxY();
				}
			}
			cachedBounds = new BoundingBox(minX, minY, maxX, maxY);
		}
		return cachedBounds;
	}
	
	@Override
	public final void clear()
	{
		int size = polygons.size();
		for (int i = 0; i < size; ++i)
		{
			((Polygon) polygons.get(i)).clear();
		}
		polygons.clear();
	}
}
