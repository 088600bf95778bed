/*
 * Reads SIM details from the platform telephony services, using reflection for per-slot and
 * subscription calls. When isMultiSimEnabled reports false, slot and subscription ids are ignored:
 * getSubId returns 0, getSimState reads the default SIM, and getSimInfo builds a fixed default
 * record if a SIM is present. getSimInfoBySlot chains getSubId into getSimInfo, and a null
 * reflective result falls back to a default value.
 */
package org.dornetor.vivo.main.traffic.view.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.vivo.hybrid.common.util.ReflectUtils;

import org.dornetor.sdk.util.SdkLogger;

public class NetworkTelephony {
    private static final String TAG = "Traffic.NetworkTelephony";

    /**
     * A null reflective result counts as false, which sends every other method down its single-SIM
     * path.
     */
    public static boolean isMultiSimEnabled(Context context) {
        boolean res = false;
        Object object = ReflectUtils.invokeMethod("android.telephony.TelephonyManager",
                context.getSystemService(Context.TELEPHONY_SERVICE), "isMultiSimEnabled", null, null);
        if (null != object) {
            res = (boolean) object;
        }
        return res;
    }

    /**
     * The platform call returns an int array for the slot; only its first entry is used, and a
     * null or empty array gives 0.
     */
    public static int getSubId(Context context, int simId) {
        if (!isMultiSimEnabled(context)) {
            return 0;
        }
        int res = 0;
        Object object = ReflectUtils.invokeMethod("android.telephony.SubscriptionManager", context.getSystemService(
                Context.TELEPHONY_SUBSCRIPTION_SERVICE), "getSubId", new Class[] { int.class },
                new Object[] { simId });
        int objSubIds[] = null;
        if (null != object) {
            objSubIds = (int[]) object;
            if (objSubIds != null && objSubIds.length > 0) {
                res = objSubIds[0];
            }
        }
        return res;
    }

    /**
     * A null reflective result leaves 0, the platform's SIM_STATE_UNKNOWN, so isSimPresent then
     * reports no SIM.
     */
    public static int getSimState(Context context, int simId) {
        int res = 0;
        if (!isMultiSimEnabled(context)) {
            res = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
        } else {
            Object object = ReflectUtils.invokeMethod("android.telephony.TelephonyManager", context.getSystemService(
                    Context.TELEPHONY_SERVICE), "getSimState", new Class[] { int.class },
                    new Object[] { simId });
            if (null != object) {
                res = (int) object;
            }
        }
        return res;
    }

    public static boolean isSimPresent(Context context, int simId) {
        int state = getSimState(context, simId);
        // Any other state, including locked or not-ready states, counts as present.
        if (state == TelephonyManager.SIM_STATE_UNKNOWN || state == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }
        return true;
    }

    public static SimInfo createDefaultSimInfo(Context context) {
        SimInfo simInfo = new SimInfo();
        simInfo.slotIndex = 0;
        simInfo.subId = 1;
        simInfo.displayName = "sim";
        return simInfo;
    }

    /**
     * Fills only displayName and number, and a null result leaves that field empty. subId,
     * slotIndex and subscriberId keep the SimInfo defaults.
     */
    public static SimInfo parseSubscriptionInfo(Object object) {
        SimInfo simInfo = new SimInfo();

        Object res;
        res = ReflectUtils.invokeMethod("android.telephony.SubscriptionInfo", object, "getDisplayName", null, null);
        if (null != res) {
            simInfo.displayName = (String) res;
        } else {
            SdkLogger.info(TAG, "getDisplayName null");
        }

        res = ReflectUtils.invokeMethod("android.telephony.SubscriptionInfo", object, "getNumber", null, null);
        if (null != res) {
            simInfo.number = (String) res;
        } else {
            SdkLogger.info(TAG, "getNumber null");
        }
        return simInfo;
    }

    /**
     * Returns null when the multi-SIM lookup finds no active subscription for subId, or in
     * single-SIM mode when slot 0 has no SIM. A missing subscriber id is logged and keeps the
     * default.
     */
    public static SimInfo getSimInfo(Context context, int subId) {
        SimInfo res = null;
        if (isMultiSimEnabled(context)) {
            Object objSubInfoRecord = ReflectUtils.invokeMethod("android.telephony.SubscriptionManager",
                    context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE),
                    "getActiveSubscriptionInfo", new Class[] { int.class }, new Object[] { subId });
            if (null != objSubInfoRecord) {
                res = parseSubscriptionInfo(objSubInfoRecord);

                Object objSubscriberId = ReflectUtils.invokeDeclaredMethod("android.telephony.TelephonyManager",
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
                        "getSubscriberId", new Class[] { int.class }, new Object[] { subId });
                if (null == objSubscriberId) {
                    SdkLogger.info(TAG, "objSubscriberId is null");
                } else {
                    res.subscriberId = (String) objSubscriberId;
                }
            } else {
                SdkLogger.warn(TAG, "null of objSubInfoRecord");
            }
        } else {
            if (NetworkTelephony.isSimPresent(context, 0)) {
                res = NetworkTelephony.createDefaultSimInfo(context);
            }
        }
        return res;
    }

    /**
     * In single-SIM mode getSubId gives 0, which getSimInfo then ignores.
     */
    public static SimInfo getSimInfoBySlot(Context context, int slotId) {
        return getSimInfo(context, getSubId(context, slotId));
    }
}
