package cn.o.android.search.request;

/**
 * 周边搜索换详细信息请求字段类
 * 
 */
public final class DetailRequest implements SearchParams {
	/**
	 * 构造函数
	 * 
	 * @param source
	 *            查询ID，传下来的source值
	 * @param placeId
	 *            ID，传下来的地点ID
	 */
	public DetailRequest(int source, int placeId) {
		sourceId = source;
		id = placeId;
	}

	/**
	 * Never read by any getter, and not part of the detail URL.
	 */
	private int sourceId = -1;
	private int id = -1;

	/**
	 * 获取地点的ID
	 * 
	 * @return 地点ID
	 */
	public final int getId() {
		return id;
	}
}
