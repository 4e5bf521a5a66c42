/*
 * Runs on a new thread: prepares a Looper, creates the ResponseHandler bound to it, publishes it
 * on the checker, then loops.
 */
package cn.o.update;

import android.os.Looper;

final class HandlerLooper implements Runnable {

    final VersionChecker checker;

    HandlerLooper(VersionChecker versionChecker) {
        checker = versionChecker;
    }

    @Override
    public final void run() {
        Looper.prepare();
        checker.handler = new ResponseHandler(checker);
        Looper.loop();
    }
}
