package cn.oblaria.map;

import android.os.Bundle;
import android.os.Message;

import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;

/**
 * Callback for the search requests of the city dialog.
 */
final class CitySelectCallback
        implements SearchCallback {

    /**
     * Reference to the city dialog.
     */
    final CitySelectDialog dialog;

    /**
     * Creates a new instance of CitySelectCallback.
     *
     * @param dialog The city select dialog.
     */
    private CitySelectCallback(final CitySelectDialog dialog) {
        this.dialog = dialog;
    }

    CitySelectCallback(final CitySelectDialog dialog, final byte ignored) {
        this(dialog);
    }

    /**
     * Callback when results are finished.
     *
     * @param result The result of the search request
     */
    @Override
    public final void onResult(final SearchResult result) {
        // Successful results go to the dialog's handler, with the type as "what" and the body
        // under "responseStr".
        if (result.isSuccess()) {
            Message msg = new Message();
            msg.what = result.getType();
            msg.arg1 = result.getMaxAge();
            Bundle data = new Bundle();
            data.putString("responseStr", result.getBody());
            msg.setData(data);
            // Types 8, 9 and 16 are forwarded; any other successful type is ignored.
            switch (result.getType()) {
                case 8:
                case 9:
                case 16:
                    this.dialog.handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        } else {
            // On failure the progress dialog is cancelled before the HTTP error is shown.
            if (this.dialog.progressDialog != null) {
                this.dialog.progressDialog.cancel();
            }
            // This runs on the search thread, maybe before the dialog's spinner exists: the handler
            // closes it on the UI thread too.
            this.dialog.handler.sendEmptyMessage(0);
            DialogUtil.showHttpError(this.dialog.context, result.getMaxAge());
        }
    }

}
