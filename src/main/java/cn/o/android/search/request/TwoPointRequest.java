/*
 * Mutable bean holding the start and end points of a two-point query, each as id, name, type and
 * x/y strings, plus a city id. All fields default to empty strings, so any left unset are sent as
 * empty parameters. ResponseHandler reads them into eleven positional placeholders and encodes
 * only the two names.
 */
package cn.o.android.search.request;

/**
 * 实时路况两点查询请求字段类
 * 
 */
public final class TwoPointRequest implements SearchParams {
	/**
	 * Start fields fill placeholders 1 to 5 and end fields 6 to 10, in this declared order.
	 */
	private String startId = "";
	private String startName = "";
	private String startType = "";
	private String startX = "";
	private String startY = "";
	private String endId = "";
	private String endName = "";
	private String endType = "";
	private String endX = "";
	private String endY = "";
	/**
	 * Fills the last placeholder, %11$s, after all start and end fields.
	 */
	private String cityId = "";

	public final String getStartId() {
		return startId;
	}

	public final void setStartId(String startId) {
		this.startId = startId;
	}

	public final String getStartName() {
		return startName;
	}

	public final void setStartName(String startName) {
		this.startName = startName;
	}

	public final String getStartType() {
		return startType;
	}

	public final void setStartType(String startType) {
		this.startType = startType;
	}

	public final String getStartX() {
		return startX;
	}

	public final void setStartX(String startX) {
		this.startX = startX;
	}

	public final String getStartY() {
		return startY;
	}

	public final void setStartY(String startY) {
		this.startY = startY;
	}

	public final String getEndId() {
		return endId;
	}

	public final void setEndId(String endId) {
		this.endId = endId;
	}

	public final String getEndName() {
		return endName;
	}

	public final void setEndName(String endName) {
		this.endName = endName;
	}

	public final String getEndType() {
		return endType;
	}

	public final void setEndType(String endType) {
		this.endType = endType;
	}

	public final String getEndX() {
		return endX;
	}

	public final void setEndX(String endX) {
		this.endX = endX;
	}

	public final String getEndY() {
		return endY;
	}

	public final void setEndY(String endY) {
		this.endY = endY;
	}

	public final String getCityId() {
		return cityId;
	}

	public final void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
