/*
 * Passes city search results to ChangeCityActivity. On success the body goes under responseStr
 * into a Message whose what is the result type, and that message is posted to the activity's
 * handler. On failure the progress dialog is cancelled and an HTTP error is shown. Only types 11
 * to 15 are acted on in either branch.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;

final class ChangeCityCallback implements SearchCallback {
	final ChangeCityActivity activity;

	private ChangeCityCallback(ChangeCityActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is not used; it only gives the package access to the private constructor.
	 */
	ChangeCityCallback(ChangeCityActivity activity, byte ignored) {
		this(activity);
	}

	//Handle request callback
	@Override
	public final void onResult(SearchResult result) {
		if (result.isSuccess()) {
			Message msg = new Message();
			msg.what = result.getType();
			Bundle data = new Bundle();
			data.putString("responseStr", result.getBody());
			msg.setData(data);
			switch (result.getType()) {
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				activity.handler.sendMessage(msg);
				break;
			}
		} else {
			switch (result.getType()) {
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				if (activity.progressDialog != null) {
					activity.progressDialog.cancel();
				}
				DialogUtil.showHttpError(activity, result.getMaxAge());
				break;
			}
		}
	}
}
