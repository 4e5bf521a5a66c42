/*
 * Cancel listener that dismisses its dialog when the dialog is cancelled, e.g. by the back key.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {

	final OcnMapActivity activity;

    DismissOnCancelListener(final OcnMapActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onCancel(final DialogInterface dialog) {
        dialog.dismiss();
    }

}
