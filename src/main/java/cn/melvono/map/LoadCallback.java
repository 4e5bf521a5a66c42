package cn.melvono.map;

/**
 * 瓦片加载回调接口
 */
interface LoadCallback
{
	/**
	 * 瓦片状态回调
	 * 
	 * @param index
	 * @param status
	 */
	void notifyStatus(TileIndex index, int status);
	
	/**
	 * 瓦片数据回调
	 * 
	 * @param index
	 * @param data
	 */
	void notifyData(TileIndex index, byte[] data);
	
	/**
	 * 加载错误回调
	 * @param message 错误消息
	 */
	void notifyError(String message);
}
