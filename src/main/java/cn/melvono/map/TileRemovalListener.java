package cn.melvono.map;

/**
 * 瓦片移除监听器
 */
interface TileRemovalListener
{
	/**
	 * Called after a tile leaves the cache, with its layer, level, id and mask.
	 */
	void onRemoved(int layer, int level, int id, long tileMask);
}
