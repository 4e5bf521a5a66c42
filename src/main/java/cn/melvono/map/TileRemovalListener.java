package cn.melvono.map;

/**
 * 瓦片移除监听器
 */
interface TileRemovalListener
{
	/**
	 * Called after a tile leaves the cache, with its level, x, y and time.
	 */
	void onRemoved(int level, int x, int y, long requestTime);
}
