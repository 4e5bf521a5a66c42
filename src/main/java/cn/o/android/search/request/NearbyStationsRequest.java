/*
 * Mutable string fields for the nearby-stations query, each sent as given; distance defaults to
 * the string "3000", while city id and coordinates default to empty strings.
 */
package cn.o.android.search.request;

/**
 * 实时路况附近公交站请求字段类
 * 
 */
public final class NearbyStationsRequest implements SearchParams {
	private String cityId = "";

	public final String getCityId() {
		return cityId;
	}

	public final void setCityId(String cityId) {
		this.cityId = cityId;
	}

	private String distance = "3000";

	public final String getDistance() {
		return distance;
	}

	public final void setDistance(String distance) {
		this.distance = distance;
	}

	private String lat = "";

	public final String getLat() {
		return lat;
	}

	public final void setLat(String lat) {
		this.lat = lat;
	}

	private String lng = "";

	public final String getLng() {
		return lng;
	}

	public final void setLng(String lng) {
		this.lng = lng;
	}
}
