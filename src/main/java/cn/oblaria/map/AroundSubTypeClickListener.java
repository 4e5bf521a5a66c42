/*
 * Handles a tap in the sub-type picker. It records the picked sub-type id on the owner activity
 * and builds a first-page map search for the current map, at the entity position or the map
 * center. It sends the search through owner.loader and shows a progress dialog. The picker is
 * dismissed in every case, even when the picked entry has no id and nothing is sent.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;

import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.util.DialogUtil;

final class AroundSubTypeClickListener
        implements DialogInterface.OnClickListener {
    final AroundSearchHandler handler;
    private final JSONArray subTypes;

    AroundSubTypeClickListener(AroundSearchHandler handler, JSONArray subTypes) {
        this.handler = handler;
        this.subTypes = subTypes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // The sub-type id is stored in typeId so the reply handler can pass it on.
            this.handler.owner.typeId = this.subTypes.getJSONObject(which).getInt("id");
            int x;
            int y;
            // fall back to the map center when no entity position is set
            if ((this.handler.owner.entityX == -1) && (this.handler.owner.entityY == -1) && (this.handler.owner.center != null)) {
                x = this.handler.owner.center.x;
                y = this.handler.owner.center.y;
            } else {
                // Only both coordinates at -1 count as unset. The choice matches
                // AroundSearchHandler's what 8 case, so the list opens at the point searched here.
                x = this.handler.owner.entityX;
                y = this.handler.owner.entityY;
            }
            MapSearchRequest request = new MapSearchRequest();
            request.setMapId(this.handler.owner.mapManager.getCurrentMapId());
            request.setTypeId(this.handler.owner.typeId);
            request.setX(x);
            request.setY(y);
            request.useDefaultDistance();
            request.setPageNo(1);
            this.handler.owner.loader.requestMapSearch(request);
            // Stored back on the owner so AroundSearchHandler cancels this dialog when a reply
            // arrives.
            this.handler.owner.progressDialog = DialogUtil.updateProgressDialog(this.handler.owner, 2131230741, this.handler.owner.progressDialog);
            this.handler.owner.progressDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
