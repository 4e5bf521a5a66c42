/*
 * Launcher splash screen. onCreate starts a LoadingTask thread, which calls loadData. loadData
 * checks that storage is mounted and then that the network is up. If a check fails it asks whether
 * to open the map anyway; otherwise it opens the map directly. Every UI step is posted through the
 * handler created on the UI thread.
 */
package cn.oblaria.map;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.o.android.util.StorageUtil;
import cn.o.framecode.BaseActivity;

/**
 * Launcher splash: checks storage and network off the UI thread, then opens the map.
 */
public class LoadingActivity extends BaseActivity {

	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		// The handler must exist before the thread starts, because loadData posts through it.
		handler = new Handler();
		new Thread(new LoadingTask(this)).start();
	}

	/**
	 * Runs on the loading thread; the map or the failure dialog is shown on the UI thread.
	 */
	final void loadData(final LoadingActivity activity) {
		// Storage is checked first, so with no card and no network only the storage dialog
		// appears.
		if (!StorageUtil.isExternalStorageMounted()) {
			showFailure(activity, "未检测到存储卡，地图将无法缓存，是否继续打开地图？",
					new OpenMapDialogListener(activity));
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so both null and
		// unconnected count as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			showFailure(activity, "网络不通，地图将无法更新，是否继续打开地图？",
					new OpenMapConfirmListener(activity));
			return;
		}
		// Both checks passed, so the map opens with no dialog.
		handler.post(new OpenMapRunnable(activity));
	}

	private void showFailure(final LoadingActivity activity, final String message,
			final android.content.DialogInterface.OnClickListener openListener) {
		// Posted because loadData runs off the UI thread and the dialog must be built on it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so the user must pick open or quit; back cannot dismiss it.
				new AlertDialog.Builder(activity).setMessage(message)
						.setCancelable(false)
						.setPositiveButton("打开地图", openListener)
						.setNegativeButton("退出", new DismissFinishListener(activity))
						.show();
			}
		});
	}
}
