package cn.o.android.search;

/**
 * 查询回调接口，查询结果将作为回调函数onResult的参数
 * 
 */
public interface SearchCallback {
	/**
	 * 异步查询回调函数
	 * 
	 * @param searchResult
	 *            from SearchClient
	 */
	void onResult(SearchResult searchResult);
}
