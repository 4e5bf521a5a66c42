/*
 * Title bar callback whose back action finishes LineSelectActivity.
 */
package cn.oblaria.map;

import cn.o.control.TitleBarCallback;

final class LineSelectCloseListener implements TitleBarCallback {

	final LineSelectActivity activity;

	LineSelectCloseListener(LineSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBack() {
		activity.finish();
	}
}
