/*
 * Bridge feature that reports theme icon colors from ThemeIconApi to a card, either once per
 * request or continuously while monitored. invoke dispatches on the action: a one-off read builds
 * a JSON snapshot with getIconColors, while monitoring registers the feature with the resident
 * manager and adds an IconColorMonitor whose listener pushes the same JSON shape on every change.
 * Unmonitoring reverses both steps and finds the monitor by its "monitorIconColor" key.
 */
package org.brivirel.vcard.features.privately.ui;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.CallbackContext;
import org.brivirel.vcard.bridge.CallbackHybridFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.bridge.ResultCallback;
import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.privately.ui.ThemeIconApi;

import vivo.app.themeicon.IconColorListener;

public class VivoPrivateUIFeature extends CallbackHybridFeature {
    private static final String TAG = "VivoPrivateUIFeature";

    @Override
    public String getName() {
        return "vivo.ui";
    }

    @Override
    public BridgeResponse invoke(RequestContext request) throws JSONException {
        // Unknown actions fall through to NO_RESULT; any Throwable from a branch, including one
        // from the resident manager, is logged and turned into ERROR rather than propagated.
        String action = request.getAction();
        try {
            switch (action) {
                case "getIconColors":
                    // The snapshot goes out through the request callback, so the method itself
                    // still returns NO_RESULT; a failed read delivers a null payload.
                    request.getCallback().callback(new BridgeResponse(getIconColors()));
                    break;

                case "monitorIconColor":
                    // Registration comes first so the feature stays resident while the monitor
                    // lives; the monitor's onStart then attaches the icon listener.
                    request.getNativeInterface().getResidentManager().registerFeature(this);
                    addCallback(new IconColorMonitor(this, request));
                    return BridgeResponse.SUCCESS;

                case "unmonitorIconColor":
                    request.getNativeInterface().getResidentManager().unregisterFeature(this);
                    // The key must match the name IconColorMonitor passes to its super
                    // constructor, or the running monitor would not be found and its listener
                    // would stay registered.
                    stopAddedCallback("monitorIconColor");
                    return BridgeResponse.SUCCESS;

                default:
                    break;
            }
        } catch (Throwable t) {
            CardLogger.error(TAG, TAG + " not support", t);
            return BridgeResponse.ERROR;
        }

        return BridgeResponse.NO_RESULT;
    }

    /**
     * Integer.toHexString treats the int as unsigned and drops leading zeros, so 0xFF336699 gives
     * "#ff336699" but 0x00336699 gives "#336699".
     */
    private static String toHexColor(int color) {
        return "#" + Integer.toHexString(color);
    }

    /**
     * Reads each value straight from the API and returns null instead of a partial object if any
     * read or put throws.
     */
    private static JSONObject getIconColors() {
        JSONObject result = new JSONObject();
        try {
            result.put("ColorMode", ThemeIconApi.instance.getIconColorMode());
            result.put("IconBackColor", toHexColor(ThemeIconApi.instance.getIconBackColor()));
            result.put("IconForeColor", toHexColor(ThemeIconApi.instance.getIconForeColor()));
            result.put("IconMainColor", toHexColor(ThemeIconApi.instance.getIconMainColor()));
            result.put("IconIsBackColorBright", ThemeIconApi.instance.getIconIsBackColorBright());
            result.put("IconIsMonoStyle", ThemeIconApi.instance.getIconIsMonoStyle());
            CardLogger.debug(TAG, "getIconColors:" + result + "  BackColor:" +
                    ThemeIconApi.instance.getIconBackColor());
        } catch (Throwable e) {
            CardLogger.error(TAG, "getIconColors:", e);
            return null;
        }

        return result;
    }

    private static final class IconColorMonitor extends CallbackContext {
        /**
         * Held in a field so the exact instance registered in onStart is the one removed in
         * onStop.
         */
        private final IconColorListener listener = new IconColorListener() {
            @Override
            public void onIconColorChanged(int colorMode, int iconBackColor, int iconForeColor,
                                           int iconMainColor, boolean iconIsBackColorBright,
                                           boolean iconIsMonoStyle) {
                JSONObject result = new JSONObject();
                try {
                    result.put("ColorMode", colorMode);
                    result.put("IconBackColor", toHexColor(iconBackColor));
                    result.put("IconForeColor", toHexColor(iconForeColor));
                    result.put("IconMainColor", toHexColor(iconMainColor));
                    result.put("IconIsBackColorBright", iconIsBackColorBright);
                    result.put("IconIsMonoStyle", iconIsMonoStyle);
                    // The logged back color is re-read from the API, not taken from the listener
                    // argument.
                    CardLogger.debug(TAG, "getIconColors mIconColorListener:"
                            + result + "  BackColor:" + ThemeIconApi.instance.getIconBackColor());
                    sendCallback(0, result);
                } catch (Exception e) {
                    CardLogger.error(TAG, "getIconColors:", e);
                }
            }
        };

        public IconColorMonitor(ResultCallback callback, RequestContext request) {
            super(callback, "monitorIconColor", request, VivoPrivateUIFeature.isReserved(request));
        }

        @Override
        public void onStart() {
            super.onStart();
            ThemeIconApi.instance.registerIconColorChangeListener(listener);
        }

        @Override
        public void sendCallback(int code, Object data) {
            // Delivers the result straight through the request's callback
            getRequest().getCallback().callback(new BridgeResponse(code, data));
        }

        @Override
        public void onStop() {
            super.onStop();
            ThemeIconApi.instance.unregisterIconColorChangeListener(listener);
        }
    }
}
