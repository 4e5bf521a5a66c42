/*
 * Runs a background thread with its own Looper that fetches tiles one message at a time. Each
 * message's obj must be a TileIndex. Invalid requests report only their key as an error. Other
 * requests are downloaded from the provider's URL, and the bytes or a status go to the callback.
 */
package cn.melvono.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.o.android.net.HttpUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

final class TileLoader extends Thread implements Handler.Callback {
	/**
	 * Stays null until run() has prepared the looper, so posting to it or calling destroy() before
	 * the thread starts throws.
	 */
	public Handler handler;
	private final String tag = "MapTileUrlLoader";
	private final TileProvider provider;
	private final LoadCallback callback;

	/**
	 * 创建瓦片加载线程
	 * @param provider
	 * @param name
	 * @param callback
	 */
	public TileLoader( TileProvider provider, String name,
			LoadCallback callback) {
		super(name);
		this.provider = provider;
		this.callback = callback;
	}

	/** Destroy us */
	public final void destroy() {
		// Quitting the looper ends Looper.loop() in run(), which lets the thread finish.
		handler.getLooper().quit();
	}

	/** URL fetch thread handler function */
	public final boolean handleMessage(Message msg) {
		TileIndex request = (TileIndex) msg.obj;
		int level = request.getLevel();
		int x = request.getX();
		int y = request.getY();
		// An invalid request only reports its key and is never fetched.
		if (provider.isInvalid(level, x, y)) {
			callback.notifyError(request.getKey());
			Log.d(tag, Thread.currentThread().getName() + "请求无效！");
		} else {
			try {
				byte[] data = HttpUtil.fetchBytes(provider.getUrl(level, x, y));
				callback.notifyData(request, data);
			} catch (FileNotFoundException e) {
					// A missing resource is reported as status 0, which keeps it apart from -1 for
					// other I/O failures.
					callback.notifyStatus(request, 0);
			} catch (IOException e) {
				callback.notifyStatus(request, -1);
				e.printStackTrace();
			}
		}
		return false;
	}

	/** The actual thread callback dispatcher */
	public final void run() {
		Looper.prepare();
		handler = new Handler(this);
		Looper.loop();
	}
}
