package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

import cn.o.android.search.request.UnitTypeRequest;
import cn.o.android.util.Codes;
import cn.o.android.util.DialogUtil;

/**
 * Starts a unit type request for the tapped category and shows a progress dialog.
 */
final class CityItemClickListener
    implements AdapterView.OnItemClickListener {

    final CitySelectDialog dialog;

    CityItemClickListener(final CitySelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View v,
            final int position, final long id) {
        // The index is stored so result handling knows which category was chosen.
        this.dialog.selectedIndex = position;
        this.dialog.requester.requestUnitTypes(
                new UnitTypeRequest(
                "" + Codes.unitTypeIds[position]));
        this.dialog.progressDialog = DialogUtil.updateProgressDialog(
                this.dialog.context, 2131230741,
                this.dialog.progressDialog);
        this.dialog.progressDialog.show();
    }
}
