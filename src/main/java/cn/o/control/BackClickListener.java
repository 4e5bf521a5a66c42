/*
 * Forwards back-button clicks to the title bar's callback onBack, and does nothing while no
 * callback is set.
 */
package cn.o.control;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final TitleBar titleBar;

	BackClickListener(TitleBar titleBar) {
		this.titleBar = titleBar;
	}


	@Override
	public final void onClick(View v) {
		if (titleBar.listener != null) {
			titleBar.listener.onBack();
		}
	}
}
