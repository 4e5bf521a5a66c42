/*
 * Runs on its own thread: prepares a Looper, installs a ResponseHandler into the client, then
 * blocks processing messages.
 */
package cn.o.android.search;

import android.os.Looper;

/**
 * 处理请求的线程类
 * 
 * @see ResponseHandler
 */
final class LooperThread implements Runnable {
	final SearchClient client;

	LooperThread(SearchClient searchClient) {
		this.client = searchClient;
	}

	@Override
	public final void run() {
		Looper.prepare();
		client.handler = new ResponseHandler(client, (byte) 0);
		Looper.loop();
	}
}
