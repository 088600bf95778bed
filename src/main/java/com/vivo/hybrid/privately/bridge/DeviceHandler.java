/*
 * Answers bridge requests with device facts: time since boot, several device identifiers, the host
 * app's version code, and whether the device supports 5G, is registered or connected on NR, and
 * has its 5G switch on. Each public request method builds a JSONObject and answers through
 * req.callback(). The 5G checks branch on the Android SDK level and read hidden telephony APIs
 * through ReflectUtils or read system properties. Failures in those checks are logged and become
 * false or a CODE_GENERIC_ERROR answer. is5GDevice, isFiveGSwitchOpened and getSimOperatorIndex
 * are public and take no request, so other code can call them directly.
 */
package com.vivo.hybrid.privately.bridge;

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

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.ReflectUtils;
import com.vivo.hybrid.log.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHandler {

    /**
     * Tag used by every log call in this class.
     */
    private static String logTag = "DeviceHandler";

    // 获取设备开机以来经过的时间
    public static void getElapsedRealtime(ActionRequest req) throws JSONException {
        JSONObject response = new JSONObject();
        // Milliseconds since boot, counting time spent in deep sleep.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Sent as a decimal string rather than a JSON number, so 123456789 arrives as "123456789".
        response.put("elapsedRealtime", String.valueOf(elapsedRealtime));
        req.callback().answer(new ActionResponse(response));
    }

    // 获取设备标识
    public static void getDeviceFingerprint(ActionRequest req) throws JSONException {
        String fingerprint = DeviceInfo.getDeviceId();
        JSONObject response = new JSONObject();
        response.put("", fingerprint);
        req.callback().answer(new ActionResponse(response));
    }

    // 获取设备身份标识
    public static void getOaid(ActionRequest req) throws JSONException {
        Context context = req.hybridManager().getActivity().getApplicationContext();
        String oaid = DeviceInfo.getDeviceIdentity(context);
        JSONObject response = new JSONObject();
        response.put("", oaid);
        req.callback().answer(new ActionResponse(response));
    }

    // 获取VAID
    public static void getVaid(ActionRequest req) throws JSONException {
        Context context = req.hybridManager().getActivity().getApplicationContext();
        JSONObject response = new JSONObject();
        response.put("vaid", DeviceInfo.getVaid(context));
        req.callback().answer(new ActionResponse(response));
    }

    // 获取AAID（固定返回空字符串）
    public static void getAaid(ActionRequest req) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("aaid", "");
        req.callback().answer(new ActionResponse(response));
    }

    // 获取引擎版本号
    public static void getEngineVersion(ActionRequest req) throws JSONException {
        PackageManager pm = req.hybridManager().getActivity().getPackageManager();
        PackageInfo info = null;
        // A null PackageManager is answered with a generic error instead of data.
        if (pm != null) {
            try {
                info = pm.getPackageInfo(req.hybridManager().getActivity().getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn(logTag, "getEngineVersion -- PackageInfo NameNotFoundException: ", e);
                req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "find no package info."));
                // Returning here keeps the code below from reading a null info.
                return;
            }
            JSONObject response = new JSONObject();
            // The host package's own integer versionCode is sent as a JSON number under
            // engineVersion.
            response.put("engineVersion", info.versionCode);
            req.callback().answer(new ActionResponse(response));
        } else {
            Logger.error(logTag, "Null of PackageManager.");
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "get engine version code fail."));
        }
    }

    // 获取设备IMEI
    public static void getImei(ActionRequest req) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("imei", DeviceInfo.getImei(req.hybridManager().getActivity().getApplicationContext()));
        req.callback().answer(new ActionResponse(response));
    }

    // 是否是支持5G的设备
    public static boolean is5GDevice() {
        // Either of two system properties can switch the result on: the first must equal "1" and
        // the second "true", both ignoring case. The defaults "0" and "false" make an unset
        // property count as not supported. For example, "0" with "TRUE" gives true, and "0" with
        // "false" gives false.
        boolean ret = false;
        String sysFlag = DeviceInfo.getSystemProperty("", String.valueOf(0));
        String fiveGFlag = DeviceInfo.getSystemProperty("persist.radio.vivo.fiveg", String.valueOf(false));
        if (!TextUtils.isEmpty(sysFlag) && sysFlag.equalsIgnoreCase(String.valueOf(1)))
        {
            ret = true;
        }
        if (!TextUtils.isEmpty(fiveGFlag) && fiveGFlag.equalsIgnoreCase(String.valueOf(true))) {
            ret = true;
        }
        Logger.info(logTag, "is5GDevice: " + ret);
        return ret;
    }

    // 获取是否支持5G设备
    public static void get5GDevice(ActionRequest req) {
        // Unlike the getters above, a JSONException is caught here and answered with a generic
        // error rather than thrown to the caller.
        try {
            boolean is5GDevice = is5GDevice();
            JSONObject response = new JSONObject();
            response.put("is5GDevice", is5GDevice);
            req.callback().answer(new ActionResponse(response));
        } catch (JSONException e) {
            Logger.warn(logTag, "put is5GDevice value failed.", e);
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "json exception!"));
        }
    }

    // 查询NR（5G）状态
    public static void getNrState(ActionRequest req){
        try {
            Activity context = req.hybridManager().getActivity();
            boolean isSupport5G = false;

            // On SDK 28 (P), registration is read through a vendor adapter. On SDK 29 and above,
            // the ServiceState NR state is read instead. Below 28, the answer stays false.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
                isSupport5G = isNrRegistered(context);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                isSupport5G = isNrConnected(context);
            }

            Logger.info(logTag, isSupport5G + "");
            JSONObject response = new JSONObject();
            response.put("", isSupport5G);
            req.callback().answer(new ActionResponse(response));
        } catch (Exception e) {
            Logger.warn(logTag, "put is5GDevice value failed.", e);
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "json exception!"));
        }
    }

    // 获取5G开关状态，是否启用5G网络
    public static boolean isFiveGSwitchOpened(Context context) {
        boolean is5GSwitchOpened = false;
        try {
            // Branch order matters. The SDK 28 check combined with the product-solution check runs
            // first. Next comes SDK 31 (S) and above, and only then SDK 28 to 30. So SDK 30 uses
            // isPreferredNetwork5G, SDK 31 uses isNrSwitchOn, and SDK 28 on a product that does
            // not match also falls through to isPreferredNetwork5G.
            if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P && isProductSolution("QCOM")){
                int operatorIndex = getSimOperatorIndex(context);
                is5GSwitchOpened = isFiveGModePref(operatorIndex);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                is5GSwitchOpened = isNrSwitchOn(context);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                is5GSwitchOpened = isPreferredNetwork5G(context);
            } else {
                Logger.info(logTag, "Do not supportted android version: " + android.os.Build.VERSION.SDK_INT);
            }
            Logger.info(logTag, "is5GSwitchOpened: " + is5GSwitchOpened);
            return is5GSwitchOpened;
        } catch (Exception e) {
            Logger.warn(logTag, "put is5GSwitchOpened value failed.", e);
            return false;
        }
    }

    /**
     * Calls the hidden getPreferredNetworkType on TelephonyManager for the default data
     * subscription. A null or non-Integer result throws during the cast, and the catch in
     * isFiveGSwitchOpened turns that into false.
     */
    private static boolean isPreferredNetwork5G(Context mContext) {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService("phone");
        int subscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
        String methodName = "getPreferredNetworkType";
        int preferredNetworkType = (int) ReflectUtils.invokeMethod(TelephonyManager.class.getName(),
                mTelephonyManager, methodName, new Class[]{int.class}, new Object[]{subscriptionId});
        // Only types 23 through 33 inclusive count as true, so 22 gives false and 33 gives true.
        if (preferredNetworkType >= 23 && preferredNetworkType <= 33) {
            return true;
        }
        Logger.info(logTag, "preferredNetworkType: " + preferredNetworkType);
        return false;
    }

    /**
     * Maps the default data subscription to its SIM slot and passes that slot as slotId to
     * invokeTelephonyApi.
     */
    private static boolean isNrSwitchOn(Context mContext) {
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        int slotId = SubscriptionManager.getSlotIndex(subId);
        String apiTag = "API_TAG_getNRSwitchState";
        HashMap<String, Object> args = new HashMap<>();
        args.put("slotId", slotId);
        HashMap<String, Object> resultMap = ReflectUtils.invokeTelephonyApi(mContext, apiTag, args);
        // Only an Integer 1 under the response key means on. A null map, a missing key, a
        // non-Integer value or any other number gives false.
        if (resultMap != null && resultMap.containsKey("response")) {
            Object nrSwitchState = resultMap.get("response");
            if (nrSwitchState != null && nrSwitchState instanceof Integer) {
                int switchState = (int) nrSwitchState;
                Logger.info(logTag, "switchState:" + switchState);
                return switchState == 1;
            }
        }
        Logger.info(logTag, "result:" + resultMap);
        return false;
    }

    // 获取5G网络开关状态，是否启用5G网络
    public static void getFiveGSwitchState(ActionRequest req) {
        try {
            // The activity itself is passed here, while the identifier getters use the application
            // context.
            Context mContext = req.hybridManager().getActivity();
            // 判断是否开启了5G网络开关
            boolean is5GSwitchOpened = isFiveGSwitchOpened(mContext);
            JSONObject response = new JSONObject();
            response.put("is5GSwitchOpened", is5GSwitchOpened);
            req.callback().answer(new ActionResponse(response));
        } catch (Exception e) {
            Logger.warn(logTag, "put is5GSwitchOpened value failed.", e);
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "json exception!"));
        }
    }

    /**
     * Works in two reflective steps. First, the hidden static SubscriptionManager.getPhoneId turns
     * the subscription into a phone id. Then the adapter class is built through its Context
     * constructor and asked for the NR register state of that phone. A missing class or method, or
     * a null Boolean that fails to unbox, lands in the catch and gives false.
     */
    private static boolean isNrRegistered(Context context){
        try {
            int sub = SubscriptionManager.getDefaultDataSubscriptionId();
            String methodName = "getPhoneId";
            int phoneId = (int)ReflectUtils.invokeStaticMethod(SubscriptionManager.class.getName(), methodName,
                    new Class[]{int.class}, new Object[]{sub});

            String nrRegisterStateMethodName = "getNrRegisterState";
            Constructor<?> constructor = Class.forName("com.android.internal.telephony.FtTelephonyAdapterImpl")
                    .getConstructor(Context.class);
            Object object = constructor.newInstance(context);
            return (Boolean) ReflectUtils.invokeMethod("com.android.internal.telephony.FtTelephonyAdapterImpl",
                    object, nrRegisterStateMethodName, new Class[]{int.class}, new Object[]{phoneId});
        } catch (Exception e) {
            Logger.warn(logTag, "Faile to get NrRegisterState", e);
            return false;
        }
    }

    /**
     * Reads getNrState from the current ServiceState by reflection with no arguments. Only the
     * value 3 counts as connected. Any exception is logged and gives false.
     */
    private static boolean isNrConnected(Context mContext){
        int nrState = 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService("phone");
            String serviceStateClassName = ServiceState.class.getName();
            ServiceState state = telephonyManager.getServiceState();
            String methodName = "getNrState";
            Object resultValue = ReflectUtils.invokeMethod(serviceStateClassName, state, methodName, null, null);
            nrState = (int) resultValue;
            if(3 == nrState)
                return true;
            else
                Logger.info(logTag, "nrState: " + nrState);
        } catch (Exception e) {
            Logger.error(logTag, "Failed to execute: getNrState");
        }
        return false;
    }

    /**
     * Compares the product solution system property with the given name, ignoring case. An unset
     * property falls back to an empty string and cannot equal a non-empty name.
     */
    private static boolean isProductSolution(String solution) {
        String systemProp = com.vivo.hybrid.common.util.SystemPropertiesUtils.getProperty("ro.vivo.product.solution", "");
        if (!TextUtils.isEmpty(solution) && !TextUtils.isEmpty(solution) && systemProp.equalsIgnoreCase(solution)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the position of this SIM's operator in the comma-separated property list. With the
     * property "111,222" and SIM operator "222", the result is 1. It is -1 when either value is
     * empty or nothing matches.
     */
    public static int getSimOperatorIndex(Context context) {
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telMan.getSimOperator();
        String systemProp = com.vivo.hybrid.common.util.SystemPropertiesUtils.getProperty("gsm.sim.operator.numeric", "");
        if (TextUtils.isEmpty(systemProp) || TextUtils.isEmpty(simOperator)) {
            return -1;
        }
        String[] operators = systemProp.split(",");
        // Empty entries are skipped but still hold their position, so ",222" matched against "222"
        // gives 1.
        for (int i = 0; i < operators.length; i++) {
            String operator = operators[i];
            if (!TextUtils.isEmpty(operator)) {
                if (operator.equals(simOperator)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only slots 0 and 1 map to a property, so an index of -1 from getSimOperatorIndex gives false
     * at once.
     */
    private static boolean isFiveGModePref(int index) {
        boolean ret = false;
        try {
            String key = null;
            if (index == 0) {
                key = "persist.vendor.radio.5g_mode_pref_0";
            } else if (index == 1) {
                key = "persist.vendor.radio.5g_mode_pref_1";
            } else {
                return ret;
            }
            String valueStr = com.vivo.hybrid.common.util.SystemPropertiesUtils.getProperty(key, "");
            // The value must parse to the integer 1. An empty or non-numeric value throws
            // NumberFormatException, which is logged and leaves false.
            int propInt = Integer.parseInt(valueStr);
            if (propInt == 1) {
                ret = true;
            }
        } catch (Exception e) {
            Logger.warn(logTag, "Failed to get pro: ", e);
        }
        return ret;
    }
}
