/*
 * Answers device queries from a page: uptime, several device identifiers, the engine version, and
 * 5G support and state. Each public method reads one value, puts it in a JSONObject under a single
 * key and passes it to the request callback. The 5G checks read system properties, or call hidden
 * telephony methods through reflection in small helpers. The helpers return false when a lookup
 * fails.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.DeviceIdProvider;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.ReflectUtils;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.sdk.util.SdkLogger;
import com.vivo.hybrid.util.SystemPropertyUtils;

/**
 * Quick app device api
 */
public class DeviceHandler {
    private static String logTag = DeviceHandler.class.getSimpleName();

    /**
     * Returns the number of milliseconds since boot
     *
     * @param request api request
     * @throws JSONException
     */
    public static void getElapsedRealtime(ApiRequest request) throws JSONException {
        long time = SystemClock.elapsedRealtime();
        JSONObject object = new JSONObject();
        // The uptime is sent as a decimal string rather than a JSON number; for example, 123456 ms
        // becomes "123456".
        object.put("elapsedRealtime", String.valueOf(time));
        request.getCallback().callback(new ApiResult(object));
    }

    /**
     * Get device emmcId
     *
     * @param request api request
     * @throws JSONException
     */
    public static void getEmmcId(ApiRequest request) throws JSONException {
        String emmcId = DeviceInfo.getDeviceId();
        JSONObject data = new JSONObject();
        // The id is passed on as returned. JSONObject.put with a null value removes the key, so a
        // null id gives an empty object; the same holds for ufsId, vaid and imei below.
        data.put("emmcId", emmcId);
        request.getCallback().callback(new ApiResult(data));
    }

    /**
     * Get device ufsId
     *
     * @param request api request
     * @throws JSONException
     */
    public static void getUfsId(ApiRequest request) throws JSONException {
        String ufsId = DeviceIdProvider.getUfsId();
        JSONObject data = new JSONObject();
        data.put("ufsId", ufsId);
        request.getCallback().callback(new ApiResult(data));
    }

    /**
     * Get device vaid.
     *
     * @param request api request
     * @throws JSONException
     */
    public static void getVaid(ApiRequest request) throws JSONException {
        Context context = request.getHost().getActivity().getApplicationContext();
        JSONObject data = new JSONObject();
        data.put("vaid",DeviceInfo.getVaid(context));
        request.getCallback().callback(new ApiResult(data));
    }

    /**
     * Get device aaid, always empty
     *
     * @param request api request
     * @throws JSONException
     */
    public static void getAaid(ApiRequest request) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("aaid", "");
        request.getCallback().callback(new ApiResult(data));
    }
    
    /**
     * Return the engine version code
     *
     * @param request api request
     * @throws JSONException
     */
    public static void getEngineVersion(ApiRequest request) throws JSONException {
        // Reports versionCode of the host activity's own package. A missing package or a null
        // PackageManager gives CODE_GENERIC_ERROR.
        PackageManager packageManager = request.getHost().getActivity().getPackageManager();
        if (packageManager != null) {
            PackageInfo systemInfo;
            try {
                systemInfo = packageManager.getPackageInfo(request.getHost().getActivity().getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                SdkLogger.error(logTag, "getEngineVersion -- PackageInfo NameNotFoundException: ", e);
                request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "find no package info."));
                return;
            }

            JSONObject object = new JSONObject();
            object.put("engineVersion", systemInfo.versionCode);
            request.getCallback().callback(new ApiResult(object));
        } else {
            SdkLogger.error(logTag, "Null of PackageManager.");
            request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "get engine version code fail."));
        }
    }

    /**
     * Get device imei
     *
     * @param request api request
     * @throws JSONException
     */
    public static void getImei(ApiRequest request) throws JSONException {
        String imei = DeviceInfo.getImei(request.getHost().getActivity().getApplicationContext());
        JSONObject object = new JSONObject();
        object.put("imei",imei);
        request.getCallback().callback(new ApiResult(object));
    }

    /**
     * Check the device is 5G Device or not.
     *
     * @param request api request
     */
    public static void is5GDevice(ApiRequest request) {
        try {
            // Either property can mark support. The first is checked for "1", then the second for
            // "true", both case-insensitively. The defaults "0" and "false" make an unset property
            // count as unsupported.
            String modemSupportSdx50m =
                    DeviceInfo.getSystemProperty("ro.boot.sdx50m", String.valueOf(0));
            String fiveGSupported =
                    DeviceInfo.getSystemProperty("persist.radio.vivo.fiveg", String.valueOf(false));
            boolean isSupported = false;
            if (!TextUtils.isEmpty(modemSupportSdx50m) && modemSupportSdx50m.equalsIgnoreCase(String.valueOf(1))) {
                isSupported = true;
            } else if (!TextUtils.isEmpty(fiveGSupported) && fiveGSupported.equalsIgnoreCase(String.valueOf(true))) {
                isSupported = true;
            }
            SdkLogger.info(logTag, "is5GDevice: " + isSupported);
            JSONObject object = new JSONObject();
            object.put("is5GDevice", isSupported);
            request.getCallback().callback(new ApiResult(object));
        } catch (JSONException e) {
            SdkLogger.error(logTag, "put is5GDevice value failed.", e);
            request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "json exception!"));
        }
    }

    /**
     * Check current network is true 5G or not
     *
     * @param request api request
     */
    public static void isTrue5G(ApiRequest request) {
        try {
            Activity activity = request.getHost().getActivity();
            boolean isTrue5G = false;
            // Android P asks for the NR register state through reflection, Q and later use the NR
            // state from isNrStateConnected, and older releases keep false. Any exception gives
            // CODE_GENERIC_ERROR.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                isTrue5G = queryNrRegisterState(activity);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isTrue5G = !isNrStateConnected(activity);
            }
            SdkLogger.info(logTag, "isTrue5G: " + isTrue5G);
            JSONObject object = new JSONObject();
            object.put("isTrue5G", isTrue5G);
            request.getCallback().callback(new ApiResult(object));
        } catch (Exception e) {
            SdkLogger.error(logTag, "put is5GDevice value failed.", e);
            request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "json exception!"));
        }
    }

    /**
     * Check whether user enable 5G network switch in the phone.
     *
     * @param request api request
     */
    public static void is5GSwitchOpened(ApiRequest request) {
        try {
            Context context = request.getHost().getActivity();
            boolean is5GSwithOpend = false;
            // The first branch applies only on P with the QCOM product solution and reads a
            // per-SIM property. On every other release from P on, the preferred network type of
            // the default data subscription is read through reflection.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isProductSolution("QCOM")) {
                int simIndex = findSimOperatorIndex(context);
                is5GSwithOpend = is5GModePref(simIndex);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int subId = SubscriptionManager.getDefaultDataSubscriptionId();
                // The reflected result is unboxed to int. A null result or a failed call throws
                // and is caught below, which answers CODE_GENERIC_ERROR.
                int preferredNetworkType = (int) ReflectUtils.invokeMethod(TelephonyManager.class.getName(), tm,
                        "getPreferredNetworkType", new Class[] { int.class }, new Object[] { subId });
                // Values from 23 through 33 inclusive count as switched on; for example, 26 gives
                // true and 9 gives false.
                if (preferredNetworkType >= 23 && preferredNetworkType <= 33) {
                    is5GSwithOpend = true;
                } else {
                    SdkLogger.debug(logTag, "preferredNetworkType: " + preferredNetworkType);
                }
            } else {
                SdkLogger.debug(logTag, "Do not supportted android version: " + Build.VERSION.SDK_INT);
            }
            SdkLogger.info(logTag, "is5GSwitchOpened: " + is5GSwithOpend);
            JSONObject object = new JSONObject();
            object.put("is5GSwitchOpened", is5GSwithOpend);
            request.getCallback().callback(new ApiResult(object));
        } catch (Exception e) {
            SdkLogger.error(logTag, "put is5GSwitchOpened value failed.", e);
            request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "json exception!"));
        }
    }

    /**
     * Maps the default data subscription to a phone id, builds the hidden adapter class through
     * its Context constructor and calls getNrRegisterState with that phone id. Any failure is
     * logged and gives false.
     */
    private static boolean queryNrRegisterState(Context context) {
        try {
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            int phoneId = (int) ReflectUtils.invokeStaticMethod(SubscriptionManager.class.getName(), "getPhoneId",
                    new Class[] { int.class }, new Object[] { subId });
            Class<?> clazz = Class.forName("com.android.internal.telephony.FtTelephonyAdapterImpl");
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            Object instance = constructor.newInstance(context);
            boolean registerState = (boolean) ReflectUtils.invokeMethod(
                    "com.android.internal.telephony.FtTelephonyAdapterImpl", instance,
                    "getNrRegisterState", new Class[] { int.class }, new Object[] { phoneId });
            return registerState;
        } catch (Exception e) {
            SdkLogger.error(logTag, "Faile to get NrRegisterState", e);
        }
        return false;
    }

    private static boolean isNrStateConnected(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getNrState is called on the current ServiceState through reflection. A null
            // ServiceState or a failed call ends in the catch and returns false.
            int nrState = (int) ReflectUtils.invokeMethod(ServiceState.class.getName(), tm.getServiceState(),
                    "getNrState", null, null);
            // 3: NR connected
            if (3 == nrState) {
                return true;
            }
            SdkLogger.info(logTag, "nrState: " + nrState);
        } catch (Exception e) {
            SdkLogger.error(logTag, "Failed to execute: getNrState");
        }
        return false;
    }

    /**
     * Compares a system property with expected, ignoring case. An empty expected gives false.
     */
    private static boolean isProductSolution(String expected) {
        String solution = SystemPropertyUtils.getProperty("ro.vivo.product.solution");
        return !TextUtils.isEmpty(expected) && !TextUtils.isEmpty(expected) && solution.equalsIgnoreCase(expected);
    }

    /**
     * Returns the position of the SIM operator in the comma-separated property list, or -1 when
     * either value is empty or nothing matches. Example: a list "A,B" and the operator "B" give 1.
     */
    private static int findSimOperatorIndex(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        String simOperatorNumeric = SystemPropertyUtils.getProperty("gsm.sim.operator.numeric");
        if (!TextUtils.isEmpty(simOperatorNumeric) && !TextUtils.isEmpty(simOperator)) {
            String[] sims = simOperatorNumeric.split(",");
            for (int i = 0; i < sims.length; ++i) {
                String data = sims[i];
                if (!TextUtils.isEmpty(data) && data.equals(simOperator)) {
                    return i;

                }
            }
        }
        return -1;
    }

    /**
     * Only SIM indices 0 and 1 have a property, so -1 and any other index give false. The property
     * must parse as the integer 1 to give true; an empty or non-numeric value makes parseInt
     * throw, which also gives false.
     */
    private static boolean is5GModePref(int simIndex) {
        boolean is5GModePref = false;
        try {
            String property = null;
            if (simIndex == 0) {
                property = "persist.vendor.radio.5g_mode_pref_0";
            } else if (simIndex == 1) {
                property = "persist.vendor.radio.5g_mode_pref_1";
            } else {
                return is5GModePref;
            }
            int pref = Integer.parseInt(SystemPropertyUtils.getProperty(property));
            if (pref == 1) {
                is5GModePref = true;
            }
        } catch (Exception e) {
            SdkLogger.error(logTag, "Failed to get pro: ", e);
        }
        return is5GModePref;
    }
}
