/*
 * Dialog button listener that, whichever button was pressed, opens OcnMapActivity with no extras
 * and closes the loading activity.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

import cn.o.android.util.DialogUtil;

final class OpenMapDialogListener implements DialogInterface.OnClickListener {
    final LoadingActivity activity;

    OpenMapDialogListener (final LoadingActivity activity) {
        this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
        // The map is started before finish, so the loading screen leaves the back stack.
        DialogUtil.launchActivity(this.activity, OcnMapActivity.class, null);
        this.activity.finish();
	}

}
