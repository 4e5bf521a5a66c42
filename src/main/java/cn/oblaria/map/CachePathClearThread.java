/*
 * Background thread that deletes the storage path carried in a message's obj. It then sends
 * message 1001 to the activity's handler.
 */
package cn.oblaria.map;

import android.os.Message;

final class CachePathClearThread extends Thread {
        final CacheHandler handler;
        private final Message message;
        CachePathClearThread (final CacheHandler handler, final Message message) {
            this.handler = handler;
            this.message = message;
        }

        @Override
        public final void run() {
            // obj must hold a String path; any other type makes this cast throw.
            String filePath = (String) this.message.obj;
            this.handler.activity.storageHelper.deleteRelative(filePath);
            this.handler.activity.handler.sendEmptyMessage(1001);
        }
    }
