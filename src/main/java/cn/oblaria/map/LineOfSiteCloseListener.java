/*
 * Click listener that finishes LineOfSiteActivity.
 */
package cn.oblaria.map;

import android.view.View;

final class LineOfSiteCloseListener implements View.OnClickListener {
	final LineOfSiteActivity activity;

	LineOfSiteCloseListener(LineOfSiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
