/*
 * Mutable parameter bag shared by keyword search (type 9) and nearby search (type 8); callers fill
 * it through setters before dispatch, and unset ints stay -1. Distance has no setter: it is -1
 * until useDefaultDistance() sets 3000, and that value is what type 8 sends.
 */
package cn.o.android.search.request;

/**
 * 地图引擎内查询、周边查询请求字段类
 * 
 */
public final class MapSearchRequest implements SearchParams {
	public final int getMapId() {
		return mapId;
	}

	public final void setKeyword(String text) {
		keyword = text;
	}

	public final void setMapId(int id) {
		mapId = id;
	}

	public final int getTypeId() {
		return typeId;
	}

	public final void setTypeId(int id) {
		typeId = id;
	}

	public final String getKeyword() {
		return keyword;
	}

	public final void setX(int value) {
		x = value;
	}

	public final int getX() {
		return x;
	}

	public final void setY(int value) {
		y = value;
	}

	public final int getY() {
		return y;
	}

	public final void setPageNo(int page) {
		pageNo = page;
	}

	public final int getDistance() {
		return distance;
	}

	/**
	 * 使用3000作为默认周边查询距离
	 */
	public final void useDefaultDistance() {
		distance = 3000;
	}

	public final int getPageNo() {
		return pageNo;
	}

	private int mapId = -1;
	private int typeId = -1;
	private String keyword = "";
	private int x = -1;
	private int y = -1;
	private int distance = -1;
	private int pageNo = 0;
}
