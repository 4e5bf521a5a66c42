/*
 * Immutable holder for a province name, inserted as is into the type 12 query.
 */
package cn.o.android.search.request;

/**
 * 查询某个省所有城市请求字段类
 * 
 */
public final class CityListRequest implements SearchParams {
	public CityListRequest(String provinceName) {
		province = provinceName;
	}

	private String province = "";

	public final String getProvince() {
		return province;
	}
}
