package cn.oblaria.map;

/**
 * Runnable that starts the loading work of the LoadingActivity.
 */
final class LoadingTask implements Runnable {

    /**
     * Reference to the LoadingActivity
     */
    final LoadingActivity activity;


    /**
     * Creates a new instance of LoadingTask
     */
    LoadingTask(final LoadingActivity loadingActivity) {
        this.activity = loadingActivity;
    }

    @Override
    public final void run() {
        // The activity is passed both as the target and as the argument of loadData.
        this.activity.loadData(this.activity);
    }

}
