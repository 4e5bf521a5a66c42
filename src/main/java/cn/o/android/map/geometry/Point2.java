/*
 * Holds one map-coordinate point as two floats and converts it to canvas coordinates. transform
 * caches the tile-space projection per zoom level in projectionCache and recomputes only the
 * canvas offset on each call. For that reason setX, setY and clear empty the cache. writeTo and
 * readFrom use the same 8-byte layout: x, then y, each as big-endian IEEE float bits.
 */
package cn.o.android.map.geometry;

import android.graphics.Matrix;

import cn.melvono.map.MapView;

import cn.o.android.util.TileMath;

import java.util.HashMap;

/**
 * 具有X、Y双精度浮点型的Point点实现类
 * 
 *
 */
public final class Point2 implements Shape
{
	/**
	 * Both coordinates stay NaN until they are set by the constructor, a setter or readFrom.
	 */
	private float x = Float.NaN;
	private float y = Float.NaN;
	
	public Point2()
	{
		
	}
	
	public Point2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public final float getX()
	{
		return x;
	}
	
	public final int writeTo(byte[] output, int offset)
	{
		int bits = Float.floatToIntBits(x);
		for (int i = 0, shift = 24; i < 4; ++i, ++offset, shift -= 8)
		{
			output[offset] = (byte) ((bits >> shift) & 0xFF);
		}

		bits = Float.floatToIntBits(y);
		for (int i = 0, shift = 24; i < 4; ++i, ++offset, shift -= 8)
		{
			output[offset] = (byte) ((bits >> shift) & 0xFF);
		}
		return offset;
	}

	public final int readFrom(byte[] input, int offset)
	{
		int bits = (input[offset++] & 0xFF) << 24;
		bits |= (input[offset++] & 0xFF) << 16;
		bits |= (input[offset++] & 0xFF) << 8;
		bits |= input[offset++] & 0xFF;
		x = Float.intBitsToFloat(bits);
		
		bits = (input[offset++] & 0xFF) << 24;
		bits |= (input[offset++] & 0xFF) << 16;
		bits |= (input[offset++] & 0xFF) << 8;
		bits |= input[offset++] & 0xFF;
		y = Float.intBitsToFloat(bits);
		return offset;
	}
	
	public final Point2 transform(MapView mapView, Point2 centerPoint, int zoomLevel, Matrix scaleMatrix)
	{
		LayerConfig layerConfig = mapView.getProvider();
		
		// LayerConfig is a final class, so this key varies only with zoomLevel, and a cached point
		// is reused for any view at that zoom.
		String key = layerConfig.getClass() + "/" + zoomLevel;
		if ((projectionCache != null) && projectionCache.containsKey(key))
		{
			return TileMath.toCanvasOffset((Point2) projectionCache.get(key), centerPoint, scaleMatrix, mapView.getWidth(), mapView.getHeight());
		}
		else
		{
			switch (layerConfig.getType())
			{
				case -999:
					// 计算瓦片坐标
					Point2 point = TileMath.toTile(this, layerConfig.getDataLength() - zoomLevel);
					if (projectionCache == null)
					{
						projectionCache = new HashMap(10);
					}
					projectionCache.put(key, point);
					return TileMath.toCanvasOffset(point, centerPoint, scaleMatrix, mapView.getWidth(), mapView.getHeight());
				default:
					// Any map type other than -999 returns null and caches nothing.
					return null;
			}
		}
	}
	
	// 缓存用于投影计算的结果
	private HashMap projectionCache;
	
	public final void setX(float x)
	{
		this.x = x;
		if (projectionCache != null)
		{
			projectionCache.clear();
		}
		cachedBounds = null;
	}
	
	public final float getY()
	{
		return y;
	}
	
	public final void setY(float y)
	{
		this.y = y;
		if (projectionCache != null)
		{
			projectionCache.clear();
		}
		cachedBounds = null;
	}
	
	// 缓存计算得到的包围框
	private BoundingBox cachedBounds = null;

	@Override
	public final BoundingBox getBounds()
	{
		if (null == cachedBounds)
		{
			cachedBounds = new BoundingBox(x, y, x, y);
		}
		return cachedBounds;
	}

	@Override
	public final void clear()
	{
		if (projectionCache != null)
		{
			projectionCache.clear();
		}
	}
}
