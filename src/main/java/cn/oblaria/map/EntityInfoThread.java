package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

/**
 * Passes an entity response to the info handler off the UI thread, as a type 1 message with the
 * body under "responseStr", the form EntityInfoCallback sends.
 */
final class EntityInfoThread extends Thread {

	final EntityInfoActivity activity;

	/**响应字符串*/
	private final String response;

	EntityInfoThread(EntityInfoActivity activity, String response) {
		super();
		this.activity = activity;
		this.response = response;
	}

	@Override
	public final void run() {
		// obtainMessage binds the message to infoHandler, so it is handled on that handler's
		// thread, not on this one.
		Message message = activity.infoHandler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putString("responseStr", response);
		message.setData(bundle);
		activity.infoHandler.sendMessage(message);
	}
}
