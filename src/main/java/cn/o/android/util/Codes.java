/*
 * Shared integer constants: standard HTTP status codes, app-specific codes that
 * DialogUtil.showHttpError turns into messages, and a table of unit type ids.
 */
package cn.o.android.util;

public final class Codes {

	// http status codes
	//////////////////////////////////////////////////////////////////////////
	public static final int HTTP_OK = 200;
	public static final int HTTP_NOT_FOUND = 404;
	public static final int HTTP_REQUEST_TIMEOUT = 408;
	public static final int HTTP_SERVER_ERROR = 500;
	public static final int HTTP_BAD_SERVER = 503;
	//////////////////////////////////////////////////////////////////////////

	// ours
	//////////////////////////////////////////////////////////////////////////
	public static final int HTTP_SHOW_NETWORK_TIMEOUT = 20;
	public static final int HTTP_SHOW_NETWORK_UNAVAILABLE = 21;
	public static final int HTTP_SHOW_NO_RESULTS = 22;
	/**
	 * Integer.MAX_VALUE keeps this code apart from every real HTTP status and from the app codes
	 * 20 to 22.
	 */
	public static final int HTTP_CLIENT_ERROR = Integer.MAX_VALUE;
	//////////////////////////////////////////////////////////////////////////

	public static final int[] unitTypeIds = {
		0x15F,		
		0x161,
		0x16C,
		0x168,
		0x165,
		0x160,
		0x16B
	};

}
