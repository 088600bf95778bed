package com.vivo.ad.mobilead;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.JsBridgeEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page of an interactive (style 45) video ad, laid under the video until the viewer's turn:
 * it loads the ad's interactive URL as the video's event page does. The page tells through the
 * "adInteractiveScript" bridge when the interaction starts, hits or misses, is cancelled or ends;
 * the video's pause, resume and mute go to the page as envelopes.
 */
public class InteractiveWebView extends VideoEventCallback {
    private InteractiveCallback webCallback;

    public InteractiveWebView(Context context) {
        super(context, false);
        addJavascriptInterface(new InteractionBridge(), "adInteractiveScript");
    }

    public void setWebCallback(InteractiveCallback webCallback) {
        this.webCallback = webCallback;
    }

    public void pauseVideo() {
        sendPlayState(JsBridgeEnvelope.PlayState.Pause);
    }

    public void resumeVideo() {
        sendPlayState(JsBridgeEnvelope.PlayState.Play);
    }

    public void setMute(boolean muted) {
        JSONObject data = new JSONObject();
        try {
            data.put("muted", muted);
        } catch (JSONException e) {
            return;
        }
        sendMessage(new JsBridgeEnvelope().setType(JsBridgeEnvelope.MessageType.EVENT)
                .setResult(new JsBridgeEnvelope.CallbackResult(JsBridgeEnvelope.ResultCode.Success, data)));
    }

    private void sendPlayState(JsBridgeEnvelope.PlayState state) {
        sendMessage(new JsBridgeEnvelope().setType(JsBridgeEnvelope.MessageType.EVENT)
                .setResult(new JsBridgeEnvelope.CallbackResult(JsBridgeEnvelope.ResultCode.Success,
                        new JsBridgeEnvelope.PlayProgress(state, 0L).toJson())));
    }

    private class InteractionBridge {
        @JavascriptInterface
        public void interactionStart() {
            post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    if (webCallback != null) {
                        webCallback.onInteractionStart();
                    }
                }
            });
        }

        @JavascriptInterface
        public void interactionClick(final boolean hit, final int clickRegion) {
            post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    if (webCallback != null) {
                        webCallback.onInteractionClick(hit, clickRegion, AdEventModel.ClickType.CLICK);
                    }
                }
            });
        }

        @JavascriptInterface
        public void interactionCancel() {
            post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    if (webCallback != null) {
                        webCallback.onInteractionCancel();
                    }
                }
            });
        }

        @JavascriptInterface
        public void interactionEnd(final String pkg) {
            post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    if (webCallback != null) {
                        webCallback.onInteractionEnd(pkg);
                    }
                }
            });
        }
    }
}
