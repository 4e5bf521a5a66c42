/*
 * Handles the two buttons of the confirm-city dialog. Positive shows a loading dialog and requests
 * data for the city in selectedCityId, and negative only dismisses the dialog.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

import cn.o.android.search.request.CityRequest;
import cn.o.android.util.DialogUtil;

//是否更改此行政区对话框点击事件
final class CityDialogListener implements DialogInterface.OnClickListener {
	final ChangeCityActivity activity;

	CityDialogListener(final ChangeCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		switch (id) {
		case DialogInterface.BUTTON_POSITIVE:
			this.activity.progressDialog = DialogUtil.updateProgressDialog(this.activity, R.string.loading_data, this.activity.progressDialog);
			this.activity.progressDialog.show();
			// selectedCityId is held as a string; Integer.parseInt turns "110" into 110 and throws
			// NumberFormatException for text that is not a decimal integer.
			this.activity.mapDataLoader.requestYpSearchCity(new CityRequest(Integer.parseInt(this.activity.selectedCityId)));
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
