/*
 * Handles version requests on the worker looper thread. It fetches the server text for the
 * request's version, wraps the outcome in a SearchResult and passes it to the checker's callback,
 * which therefore runs off the UI thread.
 */
package cn.o.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.o.android.net.HttpUtil;
import cn.o.android.search.SearchResult;
import cn.o.android.search.request.SearchParams;

final class ResponseHandler extends Handler {

    final VersionChecker checker;

    ResponseHandler(VersionChecker versionChecker) {
        checker = versionChecker;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            Bundle data = msg.getData();
            int type = msg.what;
            // For what values 1 and 2 the cast needs the bundle's searchInfo entry to be a
            // VersionRequest.
            SearchParams request = (SearchParams) data.getSerializable("searchInfo");
            SearchResult result;
            switch (type) {
                case 1:
                case 2:
                    String response = HttpUtil.fetchText(String.format("http://version.example/version.shtml?act=checkVersion&t=json&version=%1$s&plat=ANDROID_MAP", new Object[]{((VersionRequest) request)
                            .getVersion()}));
                    // Null or blank text gives SearchResult(type); exactly none or Error gives the
                    // byte-flagged result; anything else is passed on as the body, so none with a
                    // leading space counts as content.
                    if ((response != null) && (!response.trim().equals(""))) {
                        if ((response.equals("none")) || (response.equals("Error"))) {
                            result = new SearchResult(type, (byte) 0);
                        } else {
                            result = new SearchResult(type, response);
                        }
                    } else {
                        result = new SearchResult(type);
                    }
                    break;
                default:
                    result = new SearchResult();
                    break;
            }
            checker.listener.onResult(result);
        }
        super.handleMessage(msg);
    }
}
