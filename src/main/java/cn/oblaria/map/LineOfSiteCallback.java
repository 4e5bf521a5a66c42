/*
 * Passes line-of-site search results to LineOfSiteActivity, handling only type 6. Success posts
 * the body under responseStr to the activity's handler. Failure cancels the progress dialog if one
 * exists and shows an HTTP error built from the result's max age.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;

final class LineOfSiteCallback implements SearchCallback {
	final LineOfSiteActivity activity;

	private LineOfSiteCallback(LineOfSiteActivity activity) {
		this.activity = activity;
	}

	LineOfSiteCallback(LineOfSiteActivity activity, byte ignored) {
		this(activity);
	}

	//处理请求回调
	@Override
	public final void onResult(SearchResult result) {
		if (result.isSuccess()) {
			Message message = new Message();
			message.what = result.getType();
			Bundle bundle = new Bundle();
			bundle.putString("responseStr", result.getBody());
			message.setData(bundle);
			switch (result.getType()) {
			case 6:
				activity.handler.sendMessage(message);
				break;
			}
		} else {
			switch (result.getType()) {
			case 6:
				if (activity.progressDialog != null) {
					activity.progressDialog.cancel();
				}
				DialogUtil.showHttpError(activity, result.getMaxAge());
				break;
			}
		}
	}
	
	
}
