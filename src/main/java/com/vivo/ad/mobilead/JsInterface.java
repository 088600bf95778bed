/*
 * Exposes named entry points that web page JavaScript can call. Each point parses its string
 * argument as a JSON object, wraps it in a JsRequest and forwards it to the matching method of a
 * single registered JsListener. JSON parse failures are logged and swallowed, so the page never
 * sees an exception. If no listener is set, the argument is not even parsed and the call does
 * nothing.
 */
package com.vivo.ad.mobilead;

import android.webkit.JavascriptInterface;

import com.vivo.mobilead.model.JsRequest;
import com.vivo.mobilead.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface {

    /**
     * Set once by setListener and read by every bridge method. Replacing it redirects all later
     * page calls to the new listener.
     */
    private JsListener listener;

    public void setListener(JsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void closeWebview(String info) {
        try {
            if (listener != null) {
                listener.onCloseWebview(new JsRequest(new JSONObject(info)));
            }
        } catch (JSONException e) {
            Logger.warn("JSInterface", "closeWebview: ", e);
        }
    }

    @JavascriptInterface
    public void sendTrack(String info) {
        try {
            if (listener != null) {
                listener.onSendTrack(new JsRequest(new JSONObject(info)));
            }
        } catch (JSONException e) {
            Logger.warn("JSInterface", "sendTrack: ", e);
        }
    }

    @JavascriptInterface
    public void adsConvert(String info) {
        try {
            if (listener != null) {
                listener.onAdsConvert(new JsRequest(new JSONObject(info)));
            }
        } catch (JSONException e) {
            Logger.warn("JSInterface", "adsConvert: ", e);
        }
    }

    @JavascriptInterface
    public void registerVisibilityStateChange(String info) {
        try {
            if (listener != null) {
                listener.onVisibilityStateChange(new JsRequest(new JSONObject(info)));
            }
        } catch (JSONException e) {
            Logger.warn("JSInterface", "registerVisibilityStateChange: ", e);
        }
    }

    @JavascriptInterface
    public void setVideoState(String info) {
        try {
            if (listener != null) {
                listener.onSetVideoState(new JsRequest(new JSONObject(info)));
            }
        } catch (JSONException e) {
            Logger.warn("JSInterface", "setVideoState: ", e);
        }
    }

    @JavascriptInterface
    public void requestVideoCallback(String info) {
        try {
            if (listener != null) {
                listener.onRequestVideoCallback(new JsRequest(new JSONObject(info)));
            }
        } catch (JSONException e) {
            Logger.warn("JSInterface", "requestVideoCallback: ", e);
        }
    }


    @JavascriptInterface
    public void getAdsData(String info) {
        try {
            if (listener != null) {
                listener.onGetAdsData(new JsRequest(new JSONObject(info)));
            }
        } catch (Exception e) {
            Logger.warn("JSInterface", "getAdsData: ", e);
        }
    }


    @JavascriptInterface
    public void registerVideoStateChange(String info) {
        try {
            if (listener != null) {
                listener.onVideoStateChange(new JsRequest(new JSONObject(info)));
            }
        } catch (JSONException e) {
            Logger.warn("JSInterface", "registerVideoStateChange: ", e);
        }
    }

    @JavascriptInterface
    public void reduceTime(String info) {
    }

    /**
     * One callback per bridge method. Each receives the page's argument already parsed into a
     * JsRequest.
     */
    public interface JsListener {
        void onGetAdsData(JsRequest request);

        void onSendTrack(JsRequest request);

        void onRequestVideoCallback(JsRequest request);

        void onCloseWebview(JsRequest request);

        void onAdsConvert(JsRequest request);

        void onVideoStateChange(JsRequest request);

        void onSetVideoState(JsRequest request);

        void onVisibilityStateChange(JsRequest request);
    }
}
