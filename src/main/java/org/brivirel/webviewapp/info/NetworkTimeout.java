/*
 * Reads four timeout values from an optional JSON object into a NetworkTimeout. A null object is
 * replaced by an empty one, so the result is never null, and any key that is missing or cannot be
 * read as a number leaves its timeout at 0.
 */
package org.brivirel.webviewapp.info;

import org.json.JSONObject;

public class NetworkTimeout {
    private long requestTimeout;
    private long connectSocketTimeout;
    private long uploadFileTimeout;
    private long downloadFileTimeout;

    public static NetworkTimeout parseNetworkTimeout(JSONObject js) {
        NetworkTimeout networkTimeout = new NetworkTimeout();
        JSONObject jsonObject = js;
        if (null == js) {
            jsonObject = new JSONObject();

        }
        networkTimeout.requestTimeout = jsonObject.optLong("request");
        networkTimeout.connectSocketTimeout = jsonObject.optLong("connectSocket");
        networkTimeout.uploadFileTimeout = jsonObject.optLong("uploadFile");
        networkTimeout.downloadFileTimeout = jsonObject.optLong("downloadFile");
        return networkTimeout;

    }

}
