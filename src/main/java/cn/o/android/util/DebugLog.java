/*
 * Both methods write msg at debug level under tag through android.util.Log.
 */
package cn.o.android.util;

import android.util.Log;

/**
 * 调试日志，输出到 Log.d
 */
public final class DebugLog {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
