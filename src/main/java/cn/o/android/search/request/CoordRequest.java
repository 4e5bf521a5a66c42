/*
 * Serializable pair of coordinate strings read by the coordinate offset and address lookups.
 */
package cn.o.android.search.request;

/**
 * 经纬度请求字段类
 * 
 */
public final class CoordRequest implements SearchParams {
	private String lat;
	private String lng;

	public final String getLat() {
		return lat;
	}

	public final String getLng() {
		return lng;
	}
}
