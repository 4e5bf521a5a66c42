/*
 * Immutable point id, inserted as the id parameter of type 6.
 */
package cn.o.android.search.request;

/**
 * 实时路况站点请求字段类
 * 
 */
public final class PointRequest implements SearchParams {

	public PointRequest(String pointId) {
		id = pointId;
	}

	private String id = "";

	public final String getId() {
		return id;
	}
}
