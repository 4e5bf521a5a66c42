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
	 * @param tileData 数据
	 * @param downloaded 是否开启压缩
	 * @return HotspotIndex
	 */
	@Override
	protected final Object decodeTile(byte[] tileData, int x, int y, boolean downloaded)
	{
		HotspotIndex index = null;
		if (downloaded)
		{
			index = new HotspotIndex(tileData, x, y);
		}
		else
		{
			index = new HotspotIndex();
			// The uncompressed path ignores x and y and always parses from the start of
			// the array.
			index.deserialize(tileData, 0);
		}
		return index;
	}
	
	// The loader threads share the buffer: one save at a time.
	@Override
	protected final synchronized void saveTile(byte[] tileData, TileIndex tileIndex, String folderPath, String fileName) throws IOException
	{
		if (null != tileIndex.content)
		{
			int size = ((HotspotIndex) tileIndex.content).getSerializedSize();
			// Grow the shared buffer only when the serialized index would not fit, so repeated
			// saves avoid reallocation.
			if (buffer.length < size)
			{
				buffer = new byte[size];
			}
			// The size returned by serialize, not the estimate, is what gets written.
			size = ((HotspotIndex) tileIndex.content).serialize(buffer, 0);
			// 131073：热点图层数据在磁盘缓存中的类型标识
			diskCache.writeTile(131073, tileIndex.getLevel(), tileIndex.getX(), tileIndex.getY(), buffer, size);
		}
	}

	@Override
	protected final byte[] loadTile(int level, int x, int y) throws IOException
	{
		// Once cancelled, no disk read is made and null is returned.
		return cancelled ? null : diskCache.readTile(level, x, y);
	}

	@Override
	protected final void onTileMissing(int level, int x, int y)
	{
		try
		{
			// A missing tile's stale disk entry is removed; a failed delete is only printed, not
			// rethrown.
			diskCache.invalidateTile(131073, level, x, y);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		DebugLog.log("HotspotLayerManager", "deleteDiskData-" + level + "/" + x + "/" + y);
	}
}
