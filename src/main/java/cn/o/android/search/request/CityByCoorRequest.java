/*
 * Holds an immutable latitude/longitude string pair; the constructor takes latitude first, the
 * reverse of the order ResponseHandler sends them.
 */
package cn.o.android.search.request;

/**
 * 通过经纬度查询当前城市的接口请求字段类
 * 
 */
public final class CityByCoorRequest implements SearchParams {
	public CityByCoorRequest(String latitude, String longitude) {
		lat = latitude;
		lng = longitude;
	}

	private String lat = "";
	private String lng = "";

	public final String getLat() {
		return lat;
	}

	public final String getLng() {
		return lng;
	}
}
