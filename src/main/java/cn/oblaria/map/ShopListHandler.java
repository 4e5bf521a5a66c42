/*
 * Applies search replies to the shop list screen after closing its progress dialog. A what 5 reply
 * stores the body in the activity's extras under lineSearchStr, sets showTrafficLine and opens
 * BusSearchActivity with those extras. What 8 and 9 are handled the same way. The body's data
 * object supplies the result array and the page numbers, and the paging footer is rebuilt to
 * match. Then the adapter is notified and showShopsOnMap is called. The body defaults to an empty
 * string when the message has no data bundle.
 */
package cn.oblaria.map;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.o.android.util.DialogUtil;

final class ShopListHandler
        extends Handler {
    final ShopListActivity owner;

    private ShopListHandler(ShopListActivity activity) {
        this.owner = activity;
    }

    ShopListHandler(ShopListActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        DialogUtil.closeProgressDialog(this.owner.progressDialog);
        String body = "";
        if (message.getData() != null) {
            body = message.getData().getString("responseStr");
        }
        switch (message.what) {
            case 5:
                this.owner.extras.putString("lineSearchStr", body);
                this.owner.extras.putBoolean("showTrafficLine", true);
                DialogUtil.launchActivity(this.owner, BusSearchActivity.class, this.owner.extras);
                break;
            case 8:
                // The old footer is removed first. If no add method below is called, as with a
                // single page, this handler adds no footer back.
                this.owner.listView.removeFooterView(this.owner.footerView);
                try {
                    this.owner.response = new JSONObject(body);
                    this.owner.results = this.owner.response.getJSONObject("data").getJSONArray("result");
                    this.owner.currentPage = this.owner.response.getJSONObject("data").getInt("currentPageNo");
                    this.owner.totalPages = this.owner.response.getJSONObject("data").getInt("totalPageCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed parse leaves every field not yet assigned at its previous value,
                    // yet the footer, adapter and map steps still run. Integer.MAX_VALUE is passed
                    // where the error code goes.
                    DialogUtil.showHttpError(this.owner, Integer.MAX_VALUE);
                }
                if ((this.owner.currentPage == 1) && (this.owner.totalPages > 1)) {
                    // Trace: page 1 of 3 gets the first-page footer, 3 of 3 the last-page one, 2
                    // of 3 the middle one, and 1 of 1 none.
                    this.owner.addFirstPageFooter();
                } else if ((this.owner.currentPage == this.owner.totalPages) && (this.owner.currentPage != 1)) {
                    this.owner.addLastPageFooter();
                } else if ((this.owner.currentPage != 1) && (this.owner.currentPage < this.owner.totalPages)) {
                    this.owner.addMiddlePageFooter();
                }
                this.owner.shopAdapter.notifyDataSetChanged();
                this.owner.showShopsOnMap();
                break;
            case 9:
                this.owner.listView.removeFooterView(this.owner.footerView);
                try {
                    this.owner.response = new JSONObject(body);
                    this.owner.results = this.owner.response.getJSONObject("data").getJSONArray("result");
                    this.owner.currentPage = this.owner.response.getJSONObject("data").getInt("currentPageNo");
                    this.owner.totalPages = this.owner.response.getJSONObject("data").getInt("totalPageCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showHttpError(this.owner, Integer.MAX_VALUE);
                }
                if ((this.owner.currentPage == 1) && (this.owner.totalPages > 1)) {
                    this.owner.addFirstPageFooter();
                } else if ((this.owner.currentPage == this.owner.totalPages) && (this.owner.currentPage != 1)) {
                    this.owner.addLastPageFooter();
                } else if ((this.owner.currentPage != 1) && (this.owner.currentPage < this.owner.totalPages)) {
                    this.owner.addMiddlePageFooter();
                }
                this.owner.shopAdapter.notifyDataSetChanged();
                this.owner.showShopsOnMap();
                break;
            default:
                break;
        }
        super.handleMessage(message);
    }
}
