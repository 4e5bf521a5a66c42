package cn.o.android.search.request;

/**
 * 周边搜索类型列表请求字段类
 * 
 */
public final class UnitTypeRequest implements SearchParams {
	/**
	 * 构造函数
	 * 
	 * @param typeId
	 *            周边搜索主类型
	 */
	public UnitTypeRequest(String typeId) {
		// Null is kept and formatted as "null".
		parentTypeId = typeId;
	}

	private String parentTypeId = "";

	/**
	 * 获取周边搜索主类型
	 * 
	 * @return 主类型ID
	 */
	public final String getParentTypeId() {
		return parentTypeId;
	}
}
