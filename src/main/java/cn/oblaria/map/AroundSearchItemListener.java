/*
 * Handles a tap on the around-search list by saving the tapped position in the activity,
 * requesting units of the matching type through the activity's loader, and showing a loading
 * dialog.
 */
package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

import cn.o.android.search.request.UnitTypeRequest;
import cn.o.android.util.Codes;
import cn.o.android.util.DialogUtil;

final class AroundSearchItemListener implements AdapterView.OnItemClickListener {
	final AroundSearchActivity activity;

	AroundSearchItemListener(AroundSearchActivity activity) {
		this.activity = activity;		
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = position;
		// The position indexes Codes.unitTypeIds directly, so the list order must match that array.
		activity.loader.requestUnitTypes(new UnitTypeRequest(Codes.unitTypeIds[position] + ""));
		//显示进度条
		activity.progressDialog = DialogUtil.updateProgressDialog(activity, R.string.loading_msg, activity.progressDialog);
		activity.progressDialog.show();
		
	}

}
