/*
 * Popup button handler that opens the bus search screen for the captured entity through
 * BaseActivity.openBusSearch, which marks the request GO_THERE.
 */
package cn.o.framecode;

import android.content.Context;
import android.view.View;

import cn.o.config.LabelInfo;

final class BusSearchListener implements View.OnClickListener {
	private final Context context;
	private final LabelInfo entity;

	BusSearchListener(Context context, LabelInfo entity) {
		this.context = context;
		this.entity = entity;
	}

	public final void onClick(View view) {
		BaseActivity.openBusSearch(context, entity);
	}
}
