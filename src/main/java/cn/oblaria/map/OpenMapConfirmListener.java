/*
 * Dialog button listener that opens OcnMapActivity with no extras and then finishes the loading
 * activity, whichever button was pressed.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

import cn.o.android.util.DialogUtil;

final class OpenMapConfirmListener implements DialogInterface.OnClickListener {

    final LoadingActivity activity;

    OpenMapConfirmListener (final LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onClick(final DialogInterface dialog, final int which) {
        // finish runs after the launch, so the loading screen does not stay on the back stack.
        DialogUtil.launchActivity(this.activity, OcnMapActivity.class, null);
        this.activity.finish();

    }
}
