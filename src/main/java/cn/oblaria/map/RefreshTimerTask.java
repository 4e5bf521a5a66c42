/*
 * Timer task that saves the map activity's current center each time the timer fires it.
 */
package cn.oblaria.map;

import java.util.TimerTask;

final class  RefreshTimerTask extends TimerTask {
	final OcnMapActivity activity;
	RefreshTimerTask (final OcnMapActivity activity) {
		this.activity = activity;
	}
    @Override
    public final void run() {
    	// This runs on the Timer's background thread, not the UI thread.
    	OcnMapActivity.saveMapCenter(this.activity);
    }
}
