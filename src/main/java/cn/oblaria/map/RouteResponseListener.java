package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;

//返回信息
final class RouteResponseListener implements SearchCallback {
	final BusSearchActivity activity;

	private RouteResponseListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	RouteResponseListener(final BusSearchActivity activity, final byte ignored) {
		this(activity);
	}

	@Override
	public final void onResult(final SearchResult result) {
		// Success sends the body and max age to the handler on the UI thread, but only for types
		// 2, 4, 5 and 7.
		if (result.isSuccess()) { // 请求成功
			final Message message = new Message();
			message.what = result.getType();
			message.arg1 = result.getMaxAge();
			final Bundle bundle = new Bundle();
			bundle.putString("responseStr", result.getBody());
			message.setData(bundle);
			switch (result.getType()) {
			case 4:
			case 5:
			case 7:
			case 2:
				this.activity.handler.sendMessage(message);
				break;
			default:
			}
		} else { // 请求出错
			// Failures for types 4, 5 and 7 close the progress dialog, store the max age by type
			// and show the error. A failed type 2 fuzzy search stores its max age, which the query
			// button shows when no stops were loaded, and unlocks the list on the UI thread.
			switch (result.getType()) {
			case 2:
				this.activity.put(result.getType(), result.getMaxAge());
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.matchList.setEnabled(true);
					}
				});
				break;
			case 5:
			case 4:
			case 7:
				if (this.activity.progressDialog != null) {
					this.activity.progressDialog.cancel();
				}

				this.activity.put(result.getType(), result.getMaxAge());
				DialogUtil.showHttpError(this.activity, result.getMaxAge());
				break;
			default:
				break;
			}
		}
	}
}
