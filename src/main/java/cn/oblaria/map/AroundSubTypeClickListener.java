package cn.oblaria.map;

import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;

import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.util.DialogUtil;

/**
 * Starts a first-page type search near the entity or the map center.
 */
final class AroundSubTypeClickListener
        implements DialogInterface.OnClickListener {
    final AroundSearchHandler handler;
    private final JSONArray subTypes;

    AroundSubTypeClickListener(AroundSearchHandler paramAroundSearchHandler, JSONArray paramJSONArray) {
        this.handler = paramAroundSearchHandler;
        this.subTypes = paramJSONArray;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        try {
            // The sub-type id is stored in pageIndex so the reply handler can pass it as typeId.
            this.handler.owner.pageIndex = this.subTypes.getJSONObject(paramInt).getInt("id");
            int i;
            int j;
            // fall back to the map center when no entity position is set
            if ((this.handler.owner.entityX == -1) && (this.handler.owner.entityY == -1) && (this.handler.owner.center != null)) {
                i = this.handler.owner.center.x;
                j = this.handler.owner.center.y;
            } else {
                i = this.handler.owner.entityX;
                j = this.handler.owner.entityY;
            }
            MapSearchRequest localMapSearchRequest = new MapSearchRequest();
            localMapSearchRequest.setMapId(this.handler.owner.mapManager.getCurrentMapId());
            localMapSearchRequest.setTypeId(this.handler.owner.pageIndex);
            localMapSearchRequest.setX(i);
            localMapSearchRequest.setY(j);
            localMapSearchRequest.useDefaultDistance();
            localMapSearchRequest.setPageNo(1);
            this.handler.owner.loader.requestMapSearch(localMapSearchRequest);
            // The progress dialog is reused through updateProgressDialog.
            this.handler.owner.progressDialog = DialogUtil.updateProgressDialog(this.handler.owner, 2131230741, this.handler.owner.progressDialog);
            this.handler.owner.progressDialog.show();
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        // The picker closes even when the chosen entry has no id.
        paramDialogInterface.dismiss();
    }
}
