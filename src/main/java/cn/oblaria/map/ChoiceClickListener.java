/*
 * Dialog list listener that passes the chosen item index to OcnMapActivity.handleChoice, then
 * dismisses the dialog.
 */
package cn.oblaria.map;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final OcnMapActivity activity;

    ChoiceClickListener (final OcnMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // handleChoice runs before dismiss, while the dialog is still showing.
        OcnMapActivity.handleChoice(this.activity, which);
        dialog.dismiss();
    }
}
