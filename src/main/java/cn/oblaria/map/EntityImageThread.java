/*
 * Loads an entity's image off the UI thread with SearchClient.loadBitmap and posts the Bitmap to
 * the activity's infoHandler.
 */
package cn.oblaria.map;

import android.os.Message;

import cn.o.android.search.SearchClient;

final class EntityImageThread extends Thread {

	final EntityInfoActivity activity;
	/**消息*/
	private final int what;
	
	/**URL字符串*/
	private final String url;

	/**
	 * 构造函数
	 * @param activity
	 * @param url
	 */
	EntityImageThread(EntityInfoActivity activity, String url) {
		super();
		this.activity = activity;
		this.what = 5;
		this.url = url;
	}

	@Override
	public final void run() {
		//得到一个消息
		Message msg = activity.infoHandler.obtainMessage(what, SearchClient.loadBitmap(url));
		// what is overwritten to 0x15 after obtainMessage, so the message lands in the handler's
		// image case.
		msg.what = 0x15;
		activity.infoHandler.sendMessage(msg);
	}
}
