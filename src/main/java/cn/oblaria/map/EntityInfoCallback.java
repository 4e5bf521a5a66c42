/*
 * Passes entity detail results to EntityInfoActivity. A successful result of type 1 or 10 is
 * posted to infoHandler with the body under responseStr and the max age in arg1, which the handler
 * reuses for its error dialog if parsing fails. A failure of any type closes the progress dialog
 * and shows an HTTP error.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;

final class EntityInfoCallback implements SearchCallback {
	final EntityInfoActivity activity;

	private EntityInfoCallback(EntityInfoActivity activity) {
		this.activity = activity;
	}

	EntityInfoCallback(EntityInfoActivity activity, byte ignored) {
		this(activity);
	}

	//处理请求回调
	@Override
	public final void onResult(SearchResult result) {
		if (result.isSuccess()) {
			Message message = new Message();
			message.what = result.getType();
			message.arg1 = result.getMaxAge();
			Bundle bundle = new Bundle();
			bundle.putString("responseStr", result.getBody());
			message.setData(bundle);
			switch (result.getType()) {
			case 1:
			case 10:
				activity.infoHandler.sendMessage(message);
				break;
			}
		} else {
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
			}
			DialogUtil.showHttpError(activity, result.getMaxAge());
		}
	}
}
