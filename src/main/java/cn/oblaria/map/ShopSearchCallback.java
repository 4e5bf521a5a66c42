package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;

/**
 * Turns search results into handler messages, using the result type as the message code.
 */
final class ShopSearchCallback
        implements SearchCallback {
    final ShopListActivity owner;

    private ShopSearchCallback(ShopListActivity activity) {
        this.owner = activity;
    }

    ShopSearchCallback(ShopListActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onResult(SearchResult result) {
        // Only types 5, 8 and 9 are forwarded on success; others are dropped.
        if (result.isSuccess()) {
            Message message = new Message();
            message.what = result.getType();
            Bundle bundle = new Bundle();
            bundle.putString("responseStr", result.getBody());
            message.setData(bundle);
            switch (result.getType()) {
                case 5:
                case 8:
                case 9:
                    this.owner.handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        } else {
            // On failure, types 5, 8 and 9 close the progress dialog and show an error, and
            // getMaxAge is passed where an error code is expected.
            switch (result.getType()) {
                case 5:
                case 8:
                case 9:
                    if (this.owner.progressDialog != null) {
                        this.owner.progressDialog.cancel();
                    }
                    // This runs on the search thread, maybe before the spinner exists: the handler
                    // closes it on the UI thread too.
                    this.owner.handler.sendEmptyMessage(0);
                    DialogUtil.showHttpError(this.owner, result.getMaxAge());
                    break;
                default:
                    break;
            }
        }
    }
}
