/*
 * Request fields for a live bus line query: the line name, the direction ("up" or "down") and the
 * city ID, fixed at construction and read through getters.
 */
package cn.o.android.search.request;

/**
 * 实时路况公交线查询请求字段类
 * 
 */
public final class LineSearchRequest implements SearchParams {

	/**
	 * @param name
	 *            线路名
	 * @param direction
	 *            方向，"up" 或 "down"
	 * @param cityId
	 *            城市ID
	 */
	public LineSearchRequest(String name, String direction, String cityId) {
		// Field initializers run before this body, so these assignments win over the "" defaults
		// and a null argument stays null.
		this.name = name;
		this.direction = direction;
		this.cityId = cityId;
	}

	private String name = "";
	private String direction = "";
	private String cityId = "";

	public final String getName() {
		return name;
	}

	public final String getDirection() {
		return direction;
	}

	public final String getCityId() {
		return cityId;
	}
}
