package com.vivo.h.a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A prepared call of this obfuscated OkHttp build (Call); it hands on to okhttp3.
 */
public class OkCall {
    final Call call;
    private final com.vivo.h.a.b.j.CallReportCallback reportCallback;
    private boolean rangeEnabled;
    private String diskId;
    private Object extra;
    private boolean keepAlive;

    OkCall(Call call) {
        this(call, null);
    }

    OkCall(Call call, com.vivo.h.a.b.j.CallReportCallback reportCallback) {
        this.call = call;
        this.reportCallback = reportCallback;
    }

    /** request */
    public OkRequest request() {
        return new OkRequest(call.request());
    }

    /** execute */
    public OkResponse execute() throws IOException {
        return new OkResponse(call.execute());
    }

    /**
     * execute; with report, the response and its timing report go to the call's report callback
     * (calls made with OkClient.newCall(OkRequest) carry none, so they just execute).
     */
    public OkResponse execute(boolean report) throws Exception {
        OkResponse response = execute();
        if (report && reportCallback != null) {
            try {
                reportCallback.onReport(response, report(response.response));
            } catch (Exception e) {
                response.response.close();
                throw e;
            }
        }
        return response;
    }

    /** requests_info: one entry for each request sent on the way to this response */
    private static JSONObject report(Response response) throws JSONException {
        JSONArray requests = new JSONArray();
        for (Response hop = response; hop != null; hop = hop.priorResponse()) {
            JSONObject info = new JSONObject();
            info.put("url", hop.request().url().toString());
            info.put("code", hop.code());
            info.put("protocol", hop.protocol().toString());
            info.put("sent_at", hop.sentRequestAtMillis());
            info.put("received_at", hop.receivedResponseAtMillis());
            requests.put(info);
        }
        // oldest first, so the last entry is this response's own request
        JSONArray ordered = new JSONArray();
        for (int index = requests.length() - 1; index >= 0; index--) {
            ordered.put(requests.get(index));
        }
        JSONObject json = new JSONObject();
        json.put("requests_info", ordered);
        return json;
    }

    /** cancel */
    public void cancel() {
        call.cancel();
    }

    /** QUIC is the vendor transport's; okhttp3 has none, so this is not supported. */
    public void setQuic(boolean quic) {
    }

    /** marks the call as a range request of the disk cache named by setDiskId */
    public void setRangeEnabled(boolean rangeEnabled) {
        this.rangeEnabled = rangeEnabled;
    }

    /** the disk cache id the range request belongs to */
    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }

    /** the caller's extra data carried with the call */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * Keep-alive of the call's connection. Only the vendor transport reads it; okhttp3 keeps
     * connections by its pool's rules.
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
