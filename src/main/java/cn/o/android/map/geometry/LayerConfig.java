package cn.o.android.map.geometry;

import cn.melvono.map.TileGrid;

/**
 * 地图图层设置
 */
public final class LayerConfig
{	
	// 数据瓦片长度
	private int dataLength = 6;
	
	// 地图类型
	private int type = -999;
	
	/**
	 * Created only through create; defaults are data length 6 and type -999.
	 */
	private LayerConfig()
	{
		
	}
	
	/**
	 * 获取LayerConfig实例
	 * 
	 * @return LayerConfig
	 */
	public static LayerConfig create()
	{
		return new LayerConfig();
	}
	
	/**
	 * 瓦片数据分片长度
	 * 
	 * @return int
	 */
	public final int getDataLength()
	{
		return dataLength;
	}
	
	/**
	 * 按瓦片网格的分辨率数量设置数据分片长度
	 * 
	 * @param tileGrid
	 */
	public final void setDataLength(TileGrid tileGrid)
	{
		// Data length becomes the resolution count, which Point2.transform subtracts the zoom from
		// to get the tile level.
		dataLength = tileGrid.getResolutions().length;
	}
	
	/**
	 * 地图类型
	 * 
	 * @return int
	 */
	public final int getType()
	{
		return type;
	}
}
