package cn.o.android.search.request;

/**
 * 设备统计请求
 * 
 */
public final class StatRequest implements SearchParams {
	private String deviceId = "";

	/**
	 * 构造函数
	 * 
	 * @param deviceId
	 *            设备ID
	 */
	public StatRequest(String deviceId) {
		// Put into the URL unencoded.
		this.deviceId = deviceId;
	}

	/**
	 * 获取设备ID
	 * 
	 * @return 设备ID
	 */
	public final String getDeviceId() {
		return deviceId;
	}
}
