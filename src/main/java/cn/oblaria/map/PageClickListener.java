package cn.oblaria.map;

import android.view.View;

import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.util.DialogUtil;

/**
 * Loads the previous or next page by repeating the search stored in the extras.
 */
final class PageClickListener
        implements View.OnClickListener {
    final ShopListActivity owner;

    private PageClickListener(ShopListActivity paramShopListActivity) {
        this.owner = paramShopListActivity;
    }

    PageClickListener(ShopListActivity paramShopListActivity, byte paramByte) {
        this(paramShopListActivity);
    }

    @Override
    public final void onClick(View paramView) {
        // Any other view id requests page 1.
        ShopListActivity.dismissPopup();
        int i = 1;
        switch (paramView.getId()) {
            // previous page
            case 2131427428:
                // No lower bound here, so the button must not be shown on page 1.
                i = -1 + this.owner.currentPage;
                break;
            // next page
            case 2131427429:
                i = 1 + this.owner.currentPage;
                break;
            default:
                break;
        }
        // ActType picks the search kind: 9 keyword, 8 type; any other value sends nothing.
        if (this.owner.extras.getInt("ActType") == 9) {
            String str = this.owner.extras.getString("keyword");
            MapSearchRequest localMapSearchRequest2 = new MapSearchRequest();
            localMapSearchRequest2.setKeyword(str);
            localMapSearchRequest2.setMapId(this.owner.appManager.getCurrentMapId());
            localMapSearchRequest2.setPageNo(i);
            // x and y default to 0 if the extras never had a center point.
            localMapSearchRequest2.setX(this.owner.extras.getInt("x"));
            localMapSearchRequest2.setY(this.owner.extras.getInt("y"));
            this.owner.requestClient.requestKeywordSearch(localMapSearchRequest2);
            this.owner.progressDialog = DialogUtil.updateProgressDialog(this.owner, 2131230771, this.owner.progressDialog);
            this.owner.progressDialog.show();
        } else if (this.owner.extras.getInt("ActType") == 8) {
            MapSearchRequest localMapSearchRequest1 = new MapSearchRequest();
            localMapSearchRequest1.setMapId(this.owner.appManager.getCurrentMapId());
            localMapSearchRequest1.setTypeId(this.owner.extras.getInt("typeId"));
            // Without a center point the first page sent -1 (the request's default), so do the same.
            localMapSearchRequest1.setX(this.owner.extras.getInt("x", -1));
            localMapSearchRequest1.setY(this.owner.extras.getInt("y", -1));
            // Only the type search uses the default distance, matching its first-page request.
            localMapSearchRequest1.useDefaultDistance();
            localMapSearchRequest1.setPageNo(i);
            this.owner.requestClient.requestMapSearch(localMapSearchRequest1);
            this.owner.progressDialog = DialogUtil.updateProgressDialog(this.owner, 2131230741, this.owner.progressDialog);
            this.owner.progressDialog.show();
        }
    }
}
