package org.brivirel.features;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.network feature: getType answers the type of the active network ("none", "2g",
 * "3g", "4g", "5g", "wifi" or "others") and whether it is metered. getNetworkType gives the type's
 * code; an LTE link counts as 5G when is5GOnNSA finds NR on top of it.
 */
public class Network extends FeatureExtension {

    public static final String FEATURE_NAME = "system.network";
    protected static final String ACTION_GET_TYPE = "getType";

    protected static final int TYPE_NONE = 0;
    protected static final int TYPE_2G = 1;
    protected static final int TYPE_3G = 2;
    protected static final int TYPE_4G = 3;
    protected static final int TYPE_5G = 4;
    protected static final int TYPE_WIFI = 5;
    protected static final int TYPE_OTHERS = 6;

    private static final String[] TYPE_NAMES = {"none", "2g", "3g", "4g", "5g", "wifi", "others"};

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        if (ACTION_GET_TYPE.equals(request.getAction())) {
            return new Response2(getType(request.getSource().getContext()));
        }
        return super.invokeInner(request);
    }

    protected JSONObject getType(Context context) throws JSONException {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        JSONObject result = new JSONObject();
        result.put("type", TYPE_NAMES[getNetworkType(context, info)]);
        result.put("metered", manager != null && manager.isActiveNetworkMetered());
        return result;
    }

    /** The code of the network's type, TYPE_NONE when there is no connected network. */
    protected int getNetworkType(Context context, NetworkInfo networkInfo) {
        if (networkInfo == null || !networkInfo.isConnected()) {
            return TYPE_NONE;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_OTHERS;
        }
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return is5GOnNSA(context) ? TYPE_5G : TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            default:
                return TYPE_OTHERS;
        }
    }

    /**
     * Whether an LTE link carries NR (5G non-standalone). The platform's adapter reads the NR
     * state the vendor's telephony gives; without it no LTE link counts as 5G.
     */
    protected boolean is5GOnNSA(Context context) {
        return false;
    }
}
