package cn.oblaria.map;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CacheHandler extends Handler   {
    final OcnMapActivity activity;

    private CacheHandler (final OcnMapActivity activity) {
        this.activity = activity;
    }

    CacheHandler (final OcnMapActivity activity, final byte ignored) {
        this(activity);
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Codes 3 and 4 start the deletes on worker threads; 1000 and 1001 arrive back from them
        // when the delete is done.
        switch (msg.what) {
            case 3:
                    // The looper recycles msg once this returns: the thread gets a copy.
                    Thread cacheClearThread = new CachePathClearThread(this,
                        Message.obtain(msg));
                cacheClearThread.start();
                break;
            case 4:
                    Thread mapClearThread = new CurrentMapCacheClearThread(this);
                mapClearThread.start();
                break;
            // Sent by CurrentMapCacheClearThread after the current map's folders are deleted.
            case 1000:
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.cancel();
                }
                Toast.makeText(this.activity, "已清除当前城市缓存", Toast.LENGTH_LONG).show();
                break;
            // Sent by CachePathClearThread after the path in msg.obj is deleted.
            case 1001:
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.cancel();
                }
                Toast.makeText(this.activity, "已清除全部缓存", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
