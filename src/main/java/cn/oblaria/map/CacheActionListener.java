/*
 * Dialog button listener that starts a cache clear through the map activity's handler and shows a
 * progress dialog. Action 0 sends message 3 with the path /OCN/, and action 1 sends message 4 for
 * the current map. Any other action value does nothing.
 */
package cn.oblaria.map;

import android.content.DialogInterface;
import android.os.Message;

import cn.o.android.util.DialogUtil;

final class CacheActionListener implements DialogInterface.OnClickListener {
	final OcnMapActivity activity;
	private final int action;

    CacheActionListener (final OcnMapActivity activity, final int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (this.action==0) { // clear all cache
        	// obtainMessage targets the activity's handler, and the path in obj travels with
        	// message 3 to the thread that deletes it.
        	Message msg = this.activity.handler.obtainMessage(3);
        	msg.obj = "/OCN/";
        	this.activity.handler.sendMessage(msg);
        	// The returned dialog is stored back on the activity, so code that later cancels
        	// activity.progressDialog reaches the one shown here.
        	this.activity.progressDialog = DialogUtil.updateProgressDialog(this.activity,
        			R.string.load_progress, this.activity.progressDialog);
        	this.activity.progressDialog.show();
        } else if (this.action==1) { // clear current city cache
            Message msg = this.activity.handler.obtainMessage(4);
            this.activity.handler.sendMessage(msg);
            this.activity.progressDialog = DialogUtil.updateProgressDialog(this.activity,
                    R.string.load_progress, this.activity.progressDialog);
            this.activity.progressDialog.show();

        }
    }
}
