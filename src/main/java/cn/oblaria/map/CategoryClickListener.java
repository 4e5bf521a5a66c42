package cn.oblaria.map;

import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;

import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.util.DialogUtil;

/**
 * Starts a first-page search by the chosen sub-type around the dialog's center point.
 */
final class CategoryClickListener
        implements DialogInterface.OnClickListener {
    final CategoryHandler handler;
    private final JSONArray subTypes;

    CategoryClickListener(CategoryHandler paramCategoryHandler, JSONArray paramJSONArray) {
        this.handler = paramCategoryHandler;
        this.subTypes = paramJSONArray;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        try {
            // selectedType is stored on the owner because the reply handler later passes it on as
            // typeId.
            this.handler.owner.selectedType = this.subTypes.getJSONObject(paramInt).getInt("id");
            MapSearchRequest localMapSearchRequest = new MapSearchRequest();
            localMapSearchRequest.setMapId(this.handler.owner.mapManager.getCurrentMapId());
            localMapSearchRequest.setTypeId(this.handler.owner.selectedType);
            if (this.handler.owner.centerPoint != null) {
                localMapSearchRequest.setX(this.handler.owner.centerPoint.x);
                localMapSearchRequest.setY(this.handler.owner.centerPoint.y);
            }
            localMapSearchRequest.useDefaultDistance();
            localMapSearchRequest.setPageNo(1);
            this.handler.owner.requester.requestMapSearch(localMapSearchRequest);
            // The progress dialog is reused through updateProgressDialog rather than stacked.
            this.handler.owner.progressDialog = DialogUtil.updateProgressDialog(this.handler.owner.context, 2131230741, this.handler.owner.progressDialog);
            this.handler.owner.progressDialog.show();
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        // The picker is dismissed even when the selected entry has no id.
        paramDialogInterface.dismiss();
    }
}
