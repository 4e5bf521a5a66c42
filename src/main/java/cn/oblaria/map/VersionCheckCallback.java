/*
 * Handles version check results by type. Type 1 always reports an outcome: a body of ok shows a
 * version-ok toast, update opens the update dialog, and anything else, including a blank body,
 * shows an error toast; the progress dialog is then cancelled. Type 2 opens the update dialog only
 * when the body is update, and does nothing otherwise.
 */
package cn.oblaria.map;

import android.widget.Toast;

import cn.o.android.search.SearchCallback;
import cn.o.android.search.SearchResult;
import cn.o.android.util.DialogUtil;

final class VersionCheckCallback implements SearchCallback {

    final OcnMapActivity activity;

    private VersionCheckCallback(final OcnMapActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read. It only gives the package a constructor while the
     * one-argument one stays private.
     */
    VersionCheckCallback(final OcnMapActivity activity, final byte ignored) {
        this(activity);
    }

    @Override
    public final void onResult(final SearchResult result) {
        switch (result.getType()) {
            case 1:
                if (!DialogUtil.isBlank(result.getBody())) {
                    // Matching ignores case, so OK or UPDATE also count.
                    if (result.getBody().equalsIgnoreCase("ok")) {
                        Toast.makeText(this.activity,
                                R.string.council_version_ok, Toast.LENGTH_LONG)
                                .show();
                    } else if (result.getBody().equalsIgnoreCase("update")) {
                        this.activity.showUpdateDialog();
                    } else {
                        Toast.makeText(this.activity,
                                R.string.council_version_error,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this.activity,
                            R.string.council_version_error, Toast.LENGTH_LONG)
                            .show();
                }
                // Only type 1 cancels the progress dialog; type 2 never touches it.
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.cancel();
                }
                break;
            case 2:
                if (!DialogUtil.isBlank(result.getBody())
                        && result.getBody().equalsIgnoreCase("update")) {
                    this.activity.showUpdateDialog();
                }
                break;
            default:
                break;

        }

    }

}
