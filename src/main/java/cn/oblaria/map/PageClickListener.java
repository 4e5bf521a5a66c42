/*
 * Handles the shop list's paging buttons. It closes any popup, picks the target page from
 * owner.currentPage, repeats the search stored in owner.extras for that page and shows a progress
 * dialog. ActType 9 repeats a keyword search and ActType 8 repeats a type search around the stored
 * point. ShopListHandler later sets currentPage from a what 8 or 9 reply.
 */
package cn.oblaria.map;

import android.view.View;

import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.util.DialogUtil;

final class PageClickListener
        implements View.OnClickListener {
    final ShopListActivity owner;

    private PageClickListener(ShopListActivity activity) {
        this.owner = activity;
    }

    PageClickListener(ShopListActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onClick(View view) {
        ShopListActivity.dismissPopup();
        // Any view other than the two buttons loads page 1. With currentPage 3, previous asks for
        // page 2 and next asks for page 4.
        int page = 1;
        switch (view.getId()) {
            // previous page
            case 2131427428:
                page = -1 + this.owner.currentPage;
                break;
            // next page
            case 2131427429:
                page = 1 + this.owner.currentPage;
                break;
            default:
                break;
        }
        // For any other ActType nothing is sent, though the popup has already been closed.
        if (this.owner.extras.getInt("ActType") == 9) {
            String keyword = this.owner.extras.getString("keyword");
            MapSearchRequest request = new MapSearchRequest();
            request.setKeyword(keyword);
            request.setMapId(this.owner.appState.getCurrentMapId());
            request.setPageNo(page);
            request.setX(this.owner.extras.getInt("x"));
            request.setY(this.owner.extras.getInt("y"));
            this.owner.requestClient.requestKeywordSearch(request);
            this.owner.progressDialog = DialogUtil.updateProgressDialog(this.owner, 2131230771, this.owner.progressDialog);
            this.owner.progressDialog.show();
        } else if (this.owner.extras.getInt("ActType") == 8) {
            MapSearchRequest request = new MapSearchRequest();
            request.setMapId(this.owner.appState.getCurrentMapId());
            request.setTypeId(this.owner.extras.getInt("typeId"));
            // Without a center point the first page sent -1 (the request's default), so do the same.
            request.setX(this.owner.extras.getInt("x", -1));
            request.setY(this.owner.extras.getInt("y", -1));
            // The type search uses the default distance, which the keyword search does not set.
            request.useDefaultDistance();
            request.setPageNo(page);
            this.owner.requestClient.requestMapSearch(request);
            this.owner.progressDialog = DialogUtil.updateProgressDialog(this.owner, 2131230741, this.owner.progressDialog);
            this.owner.progressDialog.show();
        }
    }
}
