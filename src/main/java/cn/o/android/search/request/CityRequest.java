package cn.o.android.search.request;

/**
 * 周边搜索换城市请求字段类
 * 
 */
public final class CityRequest implements SearchParams {
	/**
	 * 构造函数
	 * 
	 * @param city
	 *            城市ID
	 */
	public CityRequest(int city) {
		cityId = city;
	}

	/**
	 * Only the constructor sets it, so the -1 default is never seen.
	 */
	private int cityId = -1;

	/**
	 * 获取城市ID
	 * 
	 * @return 城市ID
	 */
	public final int getCityId() {
		return cityId;
	}

}
