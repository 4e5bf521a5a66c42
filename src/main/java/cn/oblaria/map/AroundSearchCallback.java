/*
 * Forwards a finished search result from the search client to the around-search screen. On success
 * it packs the result type, max age and body into a Message for the activity's handler. On failure
 * it cancels the progress dialog and shows an HTTP error with the max age.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

import cn.o.android.util.DialogUtil;

/**
 * Passes the around search results to the activity's handler.
 */
final class AroundSearchCallback
    implements cn.o.android.search.SearchCallback {

    /**
     * Reference to the AroundSearchActivity.
     */
    final AroundSearchActivity activity;


    /**
     * Creates a new instance of AroundSearchCallback
     */
    private AroundSearchCallback(final AroundSearchActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read. It only gives the package a constructor while the
     * one-argument one stays private.
     */
    AroundSearchCallback(final AroundSearchActivity activity, final byte ignored) {
        this(activity);
    }


    @Override
    public final void onResult(final cn.o.android.search.SearchResult result) {
        // Only result types 8 and 16 reach the handler. Any other successful type is dropped with
        // no message, and the progress dialog stays open.
        if (result.isSuccess()) {
            Message msg = new Message();
            // The handler receives the type as what, the max age as arg1, and the raw body under
            // the key responseStr.
            msg.what = result.getType();
            msg.arg1 = result.getMaxAge();
            Bundle data = new Bundle();
            data.putString("responseStr", result.getBody());
            msg.setData(data);
            switch (result.getType()) {
                case 8:
                    this.activity.handler.sendMessage(msg);
                    break;
                case 16:
                    this.activity.handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        } else {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.cancel();
            }
            DialogUtil.showHttpError(this.activity, result.getMaxAge());
        }
    }

}
