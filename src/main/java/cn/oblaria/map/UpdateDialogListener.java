package cn.oblaria.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener class that accepts button events on the app update dialog.
 */
final class UpdateDialogListener implements DialogInterface.OnClickListener {

    /**
     * Reference to the OcnMapActivity.
     */
    final OcnMapActivity activity;

    /**
     * Create a new instance of the UpdateDialogListener class.
     *
     * @param activity The main app activity.
     */
    UpdateDialogListener(final OcnMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The positive button opens the download page in a browser; the negative button only
        // closes the dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                String urlString = "http://updates.example/version.shtml?act=download&plat=ANDROID_MAP";
                Uri uri = Uri.parse(urlString);
                // ACTION_VIEW with an http URI lets the system pick a browser to show the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.activity.startActivity(intent);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

}
