package com.vivo.hybrid.game.runtime.hapjs.runtime.inspect;

import android.text.TextUtils;

import com.vivo.hybrid.game.inspector.V8Inspector;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands the game's network requests to the debugging session (V8Inspector): the request before it
 * is sent, and the answer a request marked with a "requestId" header got.
 */
public class InspectorManager {
    private static final InspectorManager INSTANCE = new InspectorManager();

    public static InspectorManager getInstance() {
        return INSTANCE;
    }

    public void interceptReportPre(String url, String requestId) {
        V8Inspector.getInstance().onNetworkRequestWillBeSent(requestId, url);
    }

    public void interceptReport(Interceptor.Chain chain, Response response) {
        String requestId = chain.request().header("requestId");
        if (!TextUtils.isEmpty(requestId) && response != null) {
            V8Inspector.getInstance().onNetworkResponseReceived(requestId);
        }
    }
}
