/*
 * Handles a tap in the city dialog's sub-type picker. The picked id goes to owner.selectedType,
 * where CategoryHandler reads it for the shop list. Then a first-page map search for the current
 * map is sent through owner.requester and a progress dialog is shown. The picker closes even when
 * the entry has no id.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;

import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.util.DialogUtil;

final class CategoryClickListener
        implements DialogInterface.OnClickListener {
    final CategoryHandler handler;
    private final JSONArray subTypes;

    CategoryClickListener(CategoryHandler handler, JSONArray subTypes) {
        this.handler = handler;
        this.subTypes = subTypes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            this.handler.owner.selectedType = this.subTypes.getJSONObject(which).getInt("id");
            MapSearchRequest request = new MapSearchRequest();
            request.setMapId(this.handler.owner.mapManager.getCurrentMapId());
            request.setTypeId(this.handler.owner.selectedType);
            // Without a centerPoint no coordinates are set, and the request keeps whatever x and y
            // it starts with.
            if (this.handler.owner.centerPoint != null) {
                request.setX(this.handler.owner.centerPoint.x);
                request.setY(this.handler.owner.centerPoint.y);
            }
            request.useDefaultDistance();
            request.setPageNo(1);
            this.handler.owner.requester.requestMapSearch(request);
            this.handler.owner.progressDialog = DialogUtil.updateProgressDialog(this.handler.owner.context, 2131230741, this.handler.owner.progressDialog);
            this.handler.owner.progressDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
