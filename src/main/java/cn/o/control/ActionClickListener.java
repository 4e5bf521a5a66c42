package cn.o.control;

import android.view.View;

/**
 * Listener attached to the action button. Clicks do nothing beyond reading the current callback.
 */
final class ActionClickListener implements View.OnClickListener {
	final TitleBar titleBar;

	ActionClickListener(TitleBar titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public final void onClick(View v) {
		if (titleBar.listener != null) {
			// The action button has no handler of its own
			TitleBarCallback callback = titleBar.listener;
		}
	}
}
