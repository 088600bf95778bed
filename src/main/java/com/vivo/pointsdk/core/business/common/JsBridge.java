/*
 * Contract shared by the WebView bridges. Each implementation decides where a call goes, so the
 * same method can run a page callback in one bridge and start a download in another.
 */
package com.vivo.pointsdk.core.business.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通道接口
 */
public interface JsBridge {
    void release();

    void setJsHandler(WebViewWrapper biz);

    void evaluateJs(String cb, String content);

    void sendFailure(String content);

    void sendSuccess(String type);

    String getCurrentUrl();

    void dispatchRequest(String evt, String cb, JSONArray pkgQueue, JSONObject obj);

    void dispatchResponse(String evt, String cb, JSONArray pkgQueue, JSONObject obj);
}
