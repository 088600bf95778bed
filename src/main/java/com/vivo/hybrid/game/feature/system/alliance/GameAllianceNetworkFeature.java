/*
 * Reports the connection state to the game as {isConnected, networkType} and pushes a new report
 * after each connectivity broadcast while subscribed. onNetworkStatusChange stores the request and
 * builds a SubscribeCallbackContext, which registers a NetworkStateReceiver on the current
 * activity and adds mLifeCycle to the runtime. Each broadcast that carries extras runs that
 * context, whose callback recomputes the state through doGetNetworkType and sends it on the stored
 * request's callback. On pause, mLifeCycle drops the context but keeps the request, so onResume
 * can subscribe again. offNetworkStatusChange clears both the request and the listener;
 * mSubscribeRequest being null is what distinguishes that from a pause.
 */
package com.vivo.hybrid.game.feature.system.alliance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.jsruntime.GameCallbackContext;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alliance GameNetworkFeature
 */
public class GameAllianceNetworkFeature extends CallbackHybridFeature {
    private static final String TAG = "GameNetworkFeature";

    protected static final String FEATURE_NAME = "game.alliance.network";
    protected static final String KEY_ALLIANCE_TYPE = "networkType";
    protected static final String ISCONNECTED = "isConnected";
    protected static final String ACTION_NETWORK_STATUS_CHANGE = "onNetworkStatusChange";
    protected static final String ACTION_OFF_NETWORK_STATUS_CHANGE = "offNetworkStatusChange";

    private static final int TYPE_NONE = 0;
    private static final int TYPE_2G = 1;
    private static final int TYPE_3G = 2;
    private static final int TYPE_4G = 3;
    private static final int TYPE_5G = 4;
    private static final int TYPE_WIFI = 5;
    private static final int TYPE_UNKNOWN = 6;
    /**
     * Indexed by the TYPE_ constants, so its order must match them; for example TYPE_WIFI is 5,
     * which gives "wifi".
     */
    private static final String[] TYPE_TEXTS = new String[] {"none", "2g", "3g", "4g", "5g", "wifi", "unknown"};
    /**
     * Kept across pause so onResume can subscribe again, and set to null only by an explicit
     * unsubscribe.
     */
    private Request mSubscribeRequest;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        switch (action) {
            case ACTION_NETWORK_STATUS_CHANGE:
                subscribe(request);
                break;
            case ACTION_OFF_NETWORK_STATUS_CHANGE:
                return offSubscribe(false);
            default:
                break;
        }
        return Response.SUCCESS;
    }

    private void subscribe(Request request) {
        // After an explicit unsubscribe this field is null, so a later onResume call registers
        // nothing.
        if (request == null) {
            return;
        }
        mSubscribeRequest = request;
        SubscribeCallbackContext callbackContext = new SubscribeCallbackContext(request);
        // Stored under the same action name that removeCallbackContext and runCallbackContext use,
        // which is how unsubscribes and broadcasts reach this context.
        putCallbackContext(callbackContext);
        callbackContext.register();
    }

    /**
     * When isPause is true, the request and mLifeCycle stay in place for onResume; when false,
     * both are cleared first.
     */
    private Response offSubscribe(boolean isPause) {
        if (!isPause) {
            mSubscribeRequest = null;
            GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
        }
        removeCallbackContext(ACTION_NETWORK_STATUS_CHANGE);
        return Response.SUCCESS;
    }

    /**
     * Connected mobile gives true plus the generation from getMobileType. Connected Wi-Fi gives
     * true and "wifi", and any other connected transport gives false and "unknown". No active or
     * connected network gives false and "none", and any exception gives ERROR.
     */
    protected Response doGetNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                int type = info.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        return makeResponse(true, getMobileType(info));
                    case ConnectivityManager.TYPE_WIFI:
                        return makeResponse(true, TYPE_WIFI);
                    default:
                        LogUtils.logWtf(TAG, "Unknown network type: " + type);
                        return makeResponse(false, TYPE_UNKNOWN);
                }
            }
            return makeResponse(false, TYPE_NONE);
        } catch (Exception e) {
            return Response.ERROR;
        }
    }

    /**
     * type must lie in 0..6 to index TYPE_TEXTS.
     */
    private Response makeResponse(Boolean isConnected, int type) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(ISCONNECTED, isConnected);
        result.put(KEY_ALLIANCE_TYPE, TYPE_TEXTS[type]);
        return new Response(result);
    }

    /**
     * Maps the mobile subtype to a generation. For unlisted subtypes, the subtype name is checked
     * against three 3G names, and everything else falls back to 2G after a log; for example an
     * unlisted subtype named "WCDMA" yields TYPE_3G, which is reported as "3g".
     */
    private int getMobileType(NetworkInfo info) {
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            default:
                String subTypeName = info.getSubtypeName();
                if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                    return TYPE_3G;
                }
                LogUtils.logWtf(TAG, "Unknown network type, subType: " + info.getSubtype() + ", subTypeName: " + subTypeName);
                return TYPE_2G;
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    private LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onResume() {
            super.onResume();
            try {
                // Failures are logged so that re-registering cannot throw out of the lifecycle
                // callback.
                subscribe(mSubscribeRequest);
            } catch (Exception e) {
                LogUtils.logError(TAG, "mLifeCycle onResume subscribe failed!", e);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Keeps mSubscribeRequest and the listener so the next onResume can rebuild the
            // subscription.
            offSubscribe(true);
        }
    };

    private class SubscribeCallbackContext extends GameCallbackContext {
        NetworkStateReceiver receiver;
        IntentFilter mFilter;
        /**
         * Guards unregister so it only acts after a successful registerReceiver.
         */
        boolean isRegister;

        public SubscribeCallbackContext(Request request) {
            super(GameAllianceNetworkFeature.this, ACTION_NETWORK_STATUS_CHANGE, request, true);
            mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        public void register() {
            Activity activity = GameRuntime.getInstance().getActivity();
            // Without an activity no receiver is registered, but the listener is still added so a
            // resume can try again; a non-null receiver prevents registering twice from one
            // context.
            if (activity != null && receiver == null) {
                receiver = new NetworkStateReceiver();
                activity.registerReceiver(receiver, mFilter);
                isRegister = true;
            }
            GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        }

        public void unregister() {
            try {
                if (receiver != null && isRegister) {
                    // Uses the runtime's current activity; if that throws, the failure is logged
                    // and both fields keep their values.
                    GameRuntime.getInstance().getActivity().unregisterReceiver(receiver);
                    receiver = null;
                    isRegister = false;
                }
            } catch (Exception e) {
                LogUtils.logWtf(TAG, " Receiver not registered");
            }
        }

        @Override
        public void callback(int code, Object data) {
            Activity activity = GameRuntime.getInstance().getActivity();
            if (activity == null) {
                return;
            }
            Response response = doGetNetworkType(activity);
            mRequest.getCallback().callback(response);
        }

        @Override
        public void onDestroy() {
            unregister();
            // A null request means an explicit unsubscribe, so the listener goes too; after a
            // pause the request remains and the listener stays to resume the subscription.
            if (mSubscribeRequest == null) {
                // remove mLifeCycle when unSubscribe
                GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
            }
            super.onDestroy();
        }
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry extras trigger a report; the 0 and null passed on are
            // ignored by callback.
            if (intent.getExtras() != null) {
                runCallbackContext(ACTION_NETWORK_STATUS_CHANGE, 0, null);
            }
        }
    }
}
