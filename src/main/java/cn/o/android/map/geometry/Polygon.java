/*
 * Holds a polygon ring as an ordered point list and supports byte storage, drawing, bounds and
 * point-in-polygon tests. Edges run only between consecutive stored points, so toPath and contains
 * see the closing edge only after close has appended a copy of the first point. writeTo and
 * readFrom share one layout: a tag byte 10, a big-endian 4-byte point count, then 8 bytes per
 * point, which is the size getByteLength reports.
 */
package cn.o.android.map.geometry;

import android.graphics.Matrix;
import android.graphics.Path;

import cn.melvono.map.MapView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 多边形图形
 * 
 *
 */
public final class Polygon implements Shape
{	
	// 点数组
	private ArrayList points = new ArrayList();

	// 缓存计算得到的包围框
	private BoundingBox cachedBounds = null;
	
	/**
	 * True when the point is collinear with start and end within 1e-9 and lies between them on both
	 * axes, endpoints included.
	 */
	private static boolean onSegment(Point2 point, Point2 start, Point2 end)
	{
		// 点(x,y)在线段上
		if (Math.abs(triangleArea(start, end, point)) < 1.0E-009D)
		{
			// Each product is zero or negative only when that coordinate lies between the
			// segment's two ends, so the two tests together keep the point within the segment's
			// box.
			double xProduct = (point.getX() - start.getX()) * (point.getX() - end.getX());
			double yProduct = (point.getY() - start.getY()) * (point.getY() - end.getY());
			if ((xProduct <= 0.0D) && (yProduct <= 0L))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns twice the signed triangle area, the cross product of p1 - p3 and p2 - p3. For
	 * example, (0,0), (2,0), (1,1) gives (-1)(-1) - (1)(-1) = 2, and the sign tells which side of
	 * line p1p2 the point p3 lies on.
	 */
	private static double triangleArea(Point2 p1, Point2 p2, Point2 p3)
	{
		float x1 = p1.getX();
		float y1 = p1.getY();
		float x2 = p2.getX();
		float y2 = p2.getY();
		float x3 = p3.getX();
		float y3 = p3.getY();
		return (x1 - x3) * (y2 - y3) - (x2 - x3) * (y1 - y3);
	}

	public final int getPointCount()
	{
		return points.size();
	}

	public final int writeTo(byte[] output, int offset)
	{
		// 写入标识符
		output[offset++] = 10;

		int size = points.size();
		// 写入点数目，4字节标识region中所有点的数量
		for (int i = 0, shift = 24; i < 4; ++i, ++offset, shift -= 8)
		{
			output[offset] = (byte) ((size >> shift) & 0xFF);
		}
	
		// 按顺序写入每一个点
		for (Iterator iter = points.iterator(); iter.hasNext();)
		{
			offset = ((Point2) iter.next()).writeTo(output, offset);
		}
		// 返回新的存储偏移量
		return offset;
	}
	
	public final Path toPath(MapView viewport, Point2 center, int zoomLevel, Matrix scaleMatrix)
	{
		Path polygonPath = new Path();
		Point2 point = ((Point2) points.get(0)).transform(viewport, center, zoomLevel, scaleMatrix);
		polygonPath.moveTo(point.getX(), point.getY());
		
		for (int i = 1; i < points.size(); ++i)
		{
			point = ((Point2) points.get(i)).transform(viewport, center, zoomLevel, scaleMatrix);
			polygonPath.lineTo(point.getX(), point.getY());
		}
		return polygonPath;
	}
	
	public final void addPoint(Point2 point)
	{
		points.add(points.size(), point);
		cachedBounds = null;
	}
	
	public final int readFrom(byte[] input, int offset)
	{
		points.clear();
		cachedBounds = null;
		// A wrong tag returns -1 after the point list has already been emptied.
		if (10 != input[offset++])
		{
			return -1;
		}
		int count = (input[offset++] & 255) << 24;
		count |= (input[offset++] & 255) << 16;
		count |= (input[offset++] & 255) << 8;
		count |= input[offset++] & 255;

		for (int i = 0; i < count; i++)
		{
			Point2 point = new Point2();
			offset = point.readFrom(input, offset);
			points.add(point);
		}
		return offset;
	}
	
	/**
	 * 将多边形闭合
	 */
	public final void close()
	{
		Point2 firstPoint = (Point2) points.get(0);
		Point2 lastPoint = (Point2) points.get(points.size() - 1);
		// Exact float equality decides whether the ring is already closed.
		if (!((firstPoint.getX() == lastPoint.getX()) && (firstPoint.getY() == lastPoint.getY())))
		{
			// 在多边形尾部增加一个和第一个点一样的点
			points.add(new Point2(firstPoint.getX(), firstPoint.getY()));
		}
	}
	
	public final boolean contains(Point2 point)
	{
		BoundingBox polygonBounds = getBounds();
		// Points outside the bounding box are rejected before any edge is examined.
		if ((point.getX() >= polygonBounds.getMinX()) && (point.getX() <= polygonBounds.getMaxX()) && (point.getY() >= polygonBounds.getMinY()) && (point.getY() <= polygonBounds.getMaxY()))
		{
			int pointCount = points.size();
			
			// 虚拟一条线段，从(x,y)到X轴负无穷的一个点
			Point2 startPoint = point;
			Point2 endPoint = new Point2(-1.0e10f, point.getY());

			int cross = 0;
			for (int i = 0; i < pointCount - 1; i++)
			{
				Point2 p1 = (Point2) points.get(i);
				Point2 p2 = (Point2) points.get(i + 1);
				// A point on any edge, including a vertex, counts as inside.
				if (onSegment(point, p1, p2))
				{
					return true;
				}

				// Horizontal edges are skipped, since a ray along one would touch it without
				// crossing it.
				if (Math.abs(p1.getY() - p2.getY()) < 1.0E-009F)
				{
					continue;
				}

				// A vertex on the ray counts only for the edge whose other end lies lower. A
				// vertex between a rising edge and a falling edge is therefore counted once, and a
				// peak or valley is counted twice or not at all.
				if (onSegment(p1, startPoint, endPoint))
				{
					if (p1.getY() > p2.getY())
					{
						cross++;
					}
				}
				else if (onSegment(p2, startPoint, endPoint))
				{
					if (p2.getY() > p1.getY())
					{
						cross++;
					}
				}
				else
				{
					// Otherwise the edge counts when its box overlaps the ray's box and both
					// straddle tests pass. Example: for the square (0,0), (2,0), (2,2), (0,2),
					// (0,0) and the point (1,1), only the edge at x = 0 is crossed, so cross is 1
					// and the point is inside.
					if ((Math.max(startPoint.getX(), endPoint.getX()) >= Math.min(p1.getX(), p2.getX())) && (Math.max(p1.getX(), p2.getX()) >= Math.min(startPoint.getX(), endPoint.getX())) && (Math.max(startPoint.getY(), endPoint.getY()) >= Math.min(p1.getY(), p2.getY())) && (Math.max(p1.getY(), p2.getY()) >= Math.min(startPoint.getY(), endPoint.getY())) && 
					// p1、p2位于射线两侧
							(triangleArea(p1, endPoint, startPoint) * triangleArea(endPoint, p2, startPoint) >= 0.0D) && 
					// 射线的两个端点位于线段p1p2两侧
							(triangleArea(startPoint, p2, p1) * triangleArea(p2, endPoint, p1) >= 0.0D))
					{
						cross++;
					}
				}
			}
			return (cross % 2 == 1);
		}
		else
		{
			return false;
		}
	}
	
	public final int getByteLength()
	{
		return points.size() * 8 + 5;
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
