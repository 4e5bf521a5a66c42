/*
 * Request payload carrying the app version string, which ResponseHandler reads when it builds the
 * check query.
 */
package cn.o.update;

import cn.o.android.search.request.SearchParams;

public final class VersionRequest
        implements SearchParams {

    private String version = "";

    public VersionRequest(String appVersion) {
        version = appVersion;
    }

    public final String getVersion() {
        return version;
    }
}
