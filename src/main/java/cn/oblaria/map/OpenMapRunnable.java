package cn.oblaria.map;

import cn.o.android.util.DialogUtil;

/**
 * Runnable for opening the map.
 */
final class OpenMapRunnable implements Runnable {

    /**
     * Reference to the LoadingActivity.
     */
    final LoadingActivity activity;

    /**
     * Creates a new instance of OpenMapRunnable
     *
     * @param activity The LoadingActivity
     */
    OpenMapRunnable(final LoadingActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void run() {
        // The map screen is launched before this activity finishes, so the user lands on it.
        DialogUtil.launchActivity(this.activity, OcnMapActivity.class, null);
        // Finishing removes the loading screen from the back stack.
        this.activity.finish();

    }
}
