package cn.o.android.search.request;

/**
 * 实时路况站点的模糊查询请求字段类
 * 
 */
public final class PointFuzzyRequest implements SearchParams {

	public PointFuzzyRequest(String type, String type2) {
		name = type;
		cityId = type2;
	}

	/**
	 * Name goes into the URL unencoded.
	 */
	private String name = "";
	private String cityId = "";

	public final String getName() {
		return name;
	}

	public final String getCityId() {
		return cityId;
	}
}
