/*
 * Front end for version checks. The constructor starts a worker thread that builds the handler,
 * and each request method wraps the VersionRequest in a Bundle and sends it with code 1 or 2,
 * which ResponseHandler handles the same way.
 */
package cn.o.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.o.android.search.SearchCallback;

public final class VersionChecker {

    SearchCallback listener = null;
    Handler handler = null;

    public VersionChecker(SearchCallback callback) {
        listener = callback;
        new Thread(new HandlerLooper(this)).start();
    }

    // Waits until the worker thread has created its handler, then posts the request.
    private void sendToHandler(int what, Bundle data) {
        // Blocks the calling thread in 200 ms steps, so a request sent early from the UI thread
        // stalls that thread until the worker publishes the handler.
        while (handler == null)
            SystemClock.sleep(200L);
        Message message = handler.obtainMessage(what);
        if (data != null)
            message.setData(data);
        handler.sendMessage(message);
    }

    public final void requestVersionCheck(VersionRequest request) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchInfo", request);
        sendToHandler(1, bundle);
    }

    public final void requestUpdateCheck(VersionRequest request) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchInfo", request);
        sendToHandler(2, bundle);
    }
}
