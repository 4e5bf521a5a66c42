/*
 * Handles the location prompt. Positive opens the system location settings with request code
 * 0x9999, negative only closes the prompt, and every button turns the GPS check off afterwards.
 */
package cn.oblaria.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationDialogListener implements DialogInterface.OnClickListener {
	final BusSearchActivity activity;

	LocationDialogListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			this.activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0x9999);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		default:
		}
		BusSearchActivity.disableGpsCheck();
	}
}
