/*
 * Holds the tile size in pixels, a DPI value and the per-level resolution array, whose length
 * TiledLayer uses as its level count.
 */
package cn.melvono.map;

/**
 * 瓦片栅格信息，切片size，dpi，以及分辨率
 */
public final class TileGrid 
{
	
	/** 瓦片图片X方向像素值 */
	public float tileWidth = 256;

	/** 瓦片图片Y方向像素值 */
	public float tileHeight = 256;

	/** DPI */
	public int dpi = 96;

	/** 地图各缩放级别分辨率 */
	double[] resolutions;

	/** 构造 */
	public TileGrid() 
	{

	}

	/** 构造 */
	public TileGrid(double[] resolutions) 
	{
		this.resolutions = resolutions;
	}

	/**
	 * 获取分辨率列表
	 * 
	 * @return
	 */
	public final double[] getResolutions() 
	{
		return this.resolutions;
	}
}
