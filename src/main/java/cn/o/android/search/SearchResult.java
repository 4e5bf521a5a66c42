package cn.o.android.search;

/**
 * 请求结果类
 * 
 */
public final class SearchResult {
	private boolean success = false;// 请求是否成功
	private int type = -1;// 请求编号
	/**
	 * Only the none/Error constructor changes this. All other results keep Integer.MAX_VALUE.
	 */
	private int maxAge = Integer.MAX_VALUE;// 有效期
	private String body = "";

	/**
	 * 无参数的构造函数
	 */
	public SearchResult() {
	}

	/**
	 * 有请求编号的构造函数，请求错误时使用
	 * 
	 * @param requestType
	 *            请求编号
	 */
	public SearchResult(int requestType) {
		success = false;
		type = requestType;
	}

	/**
	 * The byte argument is not stored. It only selects this overload.
	 */
	public SearchResult(int type, byte unused) {
		success = false;
		this.type = type;
		this.maxAge = 22;
	}

	/**
	 * 正确构造函数
	 * 
	 * @param requestType
	 *            请求编号
	 * @param responseBody
	 *            请求结果内容
	 */
	public SearchResult(int requestType, String responseBody) {
		// Body is stored as given. executeRequest only calls this with non-blank text.
		success = true;
		this.type = requestType;
		this.body = responseBody;
	}

	/**
	 * 获取请求结果
	 * 
	 * @return 请求是否成功
	 */
	public final boolean isSuccess() {
		return success;
	}

	/**
	 * 获取请求结果编号
	 * 
	 * @return 请求的结果编号
	 */
	public final int getType() {
		return type;
	}

	/**
	 * 获取有效期
	 * 
	 * @return 获取有效期
	 */
	public final int getMaxAge() {
		return maxAge;
	}

	/**
	 * 获取内容
	 * 
	 * @return 请求返回的内容
	 */
	public final String getBody() {
		return body;
	}
}
