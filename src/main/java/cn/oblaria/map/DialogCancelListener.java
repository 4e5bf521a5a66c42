/*
 * When the dialog is cancelled, for example with the back key, it is dismissed and the GPS check
 * is turned off.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

//对话框取消事件
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final BusSearchActivity activity;

	DialogCancelListener(final BusSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		dialog.dismiss();
		BusSearchActivity.disableGpsCheck();
	}
}
