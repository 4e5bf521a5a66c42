/*
 * Immutable name and city id pair for the fuzzy point query; only the name is URL-encoded when
 * sent.
 */
package cn.o.android.search.request;

/**
 * 实时路况站点的模糊查询请求字段类
 * 
 */
public final class PointFuzzyRequest implements SearchParams {

	public PointFuzzyRequest(String pointName, String city) {
		name = pointName;
		cityId = city;
	}

	private String name = "";
	private String cityId = "";

	public final String getName() {
		return name;
	}

	public final String getCityId() {
		return cityId;
	}
}
