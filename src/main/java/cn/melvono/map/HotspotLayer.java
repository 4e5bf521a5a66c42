package cn.melvono.map;

import cn.o.android.util.DebugLog;

import java.io.IOException;

/**
 * Tile cache manager whose decoded tiles are HotspotIndex objects; the buffer is reused across
 * saves and only grows.
 */
final class HotspotLayer extends MapTilesManager
{
	private byte[] buffer = new byte[40960];
	
	/**
	 * 创建热点图层
	 * 
	 * @param provider 瓦片提供者
	 * @param category 瓦片存储分类
	 */
	public HotspotLayer(TileProvider provider, String category)
	{
		super(provider, category);
	}

	/**
	 * 解析瓦片数据
	 *  
	 * @param tiledata 数据
	 * @param compress 是否开启压缩
	 * @return HotspotIndex
	 */
	@Override
	protected final Object decodeTile(byte[] tiledata, int offset, int length, boolean compress)
	{
		HotspotIndex index = null;
		if (compress)
		{
			index = new HotspotIndex(tiledata, offset, length);
		}
		else
		{
			index = new HotspotIndex();
			// The uncompressed path ignores offset and length and always parses from the start of
			// the array.
			index.deserialize(tiledata, 0);
		}
		return index;
	}
	
	// The loader threads share the buffer: one save at a time.
	@Override
	protected final synchronized void saveTile(byte[] iostream, TileIndex tindex, String category, String layer) throws IOException
	{
		if (null != ((HotspotIndex) tindex.content))
		{
			int size = ((HotspotIndex) tindex.content).getSerializedSize();
			// Grow the shared buffer only when the serialized index would not fit, so repeated
			// saves avoid reallocation.
			if (buffer.length < size)
			{
				buffer = new byte[size];
			}
			// The size returned by serialize, not the estimate, is what gets written.
			size = ((HotspotIndex) tindex.content).serialize(buffer, 0);
			// 131073：热点图层数据在磁盘缓存中的类型标识
			diskCache.writeTile(131073, tindex.getLevel(), tindex.getX(), tindex.getY(), buffer, size);
		}
	}

	@Override
	protected final byte[] loadTile(int layer, int level, int id) throws IOException
	{
		// Once cancelled, no disk read is made and null is returned.
		return cancelled ? null : diskCache.readTile(layer, level, id);
	}

	@Override
	protected final void onTileMissing(int layer, int level, int id)
	{
		try
		{
			// A missing tile's stale disk entry is removed; a failed delete is only printed, not
			// rethrown.
			diskCache.invalidateTile(131073, layer, level, id);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		DebugLog.log("HotspotLayerManager", "deleteDiskData-" + layer + "/" + level + "/" + id);
	}
}
