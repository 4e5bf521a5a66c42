package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;

/**
 * Forwards entity results of types 1 and 10 to the info handler, with the max age carried in arg1.
 */
final class EntityInfoCallback implements SearchCallback {
	final EntityInfoActivity activity;

	private EntityInfoCallback(EntityInfoActivity activity) {
		this.activity = activity;
	}

	EntityInfoCallback(EntityInfoActivity activity, byte b) {
		this(activity);
	}

	//处理请求回调
	@Override
	public final void onResult(SearchResult searchRequest) {
		if (searchRequest.isSuccess()) {
			Message msg = new Message();
			msg.what = searchRequest.getType();
			// The handler passes arg1 to the HTTP error dialog when parsing fails.
			msg.arg1 = searchRequest.getMaxAge();
			Bundle b = new Bundle();
			b.putString("responseStr", searchRequest.getBody());
			msg.setData(b);
			switch (searchRequest.getType()) {
			case 1:
			case 10:
				activity.infoHandler.sendMessage(msg);
				break;
			}
		} else {
			// The failure path dismisses the spinner for every request type, not just 1 and 10.
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
			}
			DialogUtil.showHttpError(activity, searchRequest.getMaxAge());
		}
	}
}
