/*
 * Dialog button listener that dismisses the dialog and then finishes the loading activity,
 * whichever button was pressed.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener {
    final LoadingActivity activity;
    DismissFinishListener (final LoadingActivity activity) {
        this.activity = activity;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
        this.activity.finish();		
	}

}
