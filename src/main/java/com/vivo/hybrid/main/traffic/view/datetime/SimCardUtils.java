/*
 * Reads SIM and subscription details for the traffic views, calling telephony methods by name
 * through ReflectUtils and branching on isMultiSimEnabled. On single-SIM devices it uses slot 0
 * and fixed defaults. On multi-SIM devices it maps a slot to a subscription id, then reads that
 * subscription's name, number and subscriber id into a SimInfo. Reflective results that come back
 * null are replaced by defaults (false, 0, or SimInfo's own field values), and getSimInfo can
 * return null.
 */
package com.vivo.hybrid.main.traffic.view.datetime;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.vivo.hybrid.common.util.ReflectUtils;
import com.vivo.hybrid.log.Logger;

public class SimCardUtils {
    public static boolean isMultiSimEnabled(Context context) {
        // A null result from the reflective call counts as not multi-SIM, so every other method
        // falls back to its single-SIM path.
        Object result = ReflectUtils.invokeMethod("android.telephony.TelephonyManager",
                context.getSystemService("phone"), "isMultiSimEnabled", null, null);
        return result == null ? false : ((Boolean) result).booleanValue();
    }

    public static int getSubId(Context context, int slotId) {
        if (!isMultiSimEnabled(context)) {
            // single sim: no lookup, default sub id
            return 0;
        }
        // The call returns an int array of subscription ids for the slot. Only the first entry is
        // used, and a null or empty array gives 0.
        Object result = ReflectUtils.invokeMethod("android.telephony.SubscriptionManager",
                context.getSystemService("telephony_subscription_service"), "getSubId",
                new Class[] {int.class}, new Object[] {slotId});
        int[] subIds = result == null ? null : (int[]) result;
        return subIds == null || subIds.length <= 0 ? 0 : subIds[0];
    }

    public static int getSimState(Context context, int slotId) {
        if (!isMultiSimEnabled(context)) {
            // In single-SIM mode slotId is ignored and the default TelephonyManager is asked.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimState();
        }
        Object result = ReflectUtils.invokeMethod("android.telephony.TelephonyManager",
                context.getSystemService("phone"), "getSimState", new Class[] {int.class},
                new Object[] {slotId});
        return result == null ? 0 : ((Integer) result).intValue();
    }

    public static boolean hasSim(Context context, int slotId) {
        int simstate = getSimState(context, slotId);
        // States 0 and 1 are TelephonyManager's unknown and absent states. Any other state, such
        // as locked or ready, counts as a SIM being present.
        return simstate == 1 || simstate == 0 ? false : true;
    }

    /**
     * Placeholder used on single-SIM devices; number and subscriberId keep SimInfo's defaults.
     */
    public static SimInfo createDefaultSimInfo(Context context) {
        SimInfo simInfo = new SimInfo();
        simInfo.slotIndex = 0;
        simInfo.subId = 1L;
        simInfo.displayName = "sim";
        return simInfo;
    }

    /**
     * Each field is read separately, so a null getter leaves that field at its SimInfo default
     * while the other field still gets filled.
     */
    public static SimInfo parseSubscriptionInfo(Object subscriptionInfo) {
        SimInfo simInfo = new SimInfo();
        Object displayName = ReflectUtils.invokeMethod("android.telephony.SubscriptionInfo",
                subscriptionInfo, "getDisplayName", null, null);
        if (displayName != null) {
            simInfo.displayName = (String) displayName;
        } else {
            Logger.debug("Traffic.NetworkTelephony", "getDisplayName null");
        }

        Object number = ReflectUtils.invokeMethod("android.telephony.SubscriptionInfo",
                subscriptionInfo, "getNumber", null, null);
        if (number != null) {
            simInfo.number = (String) number;
        } else {
            Logger.debug("Traffic.NetworkTelephony", "getNumber null");
        }
        return simInfo;
    }

    /**
     * Returns null when no active subscription matches subId on multi-SIM, or when slot 0 has no
     * SIM on single-SIM. In single-SIM mode subId is not used.
     */
    public static SimInfo getSimInfo(Context context, int subId) {
        SimInfo simInfo = null;
        if (isMultiSimEnabled(context)) {
            Object subInfoRecord = ReflectUtils.invokeMethod(
                    "android.telephony.SubscriptionManager",
                    context.getSystemService("telephony_subscription_service"),
                    "getActiveSubscriptionInfo", new Class[] {int.class}, new Object[] {subId});
            if (subInfoRecord != null) {
                simInfo = parseSubscriptionInfo(subInfoRecord);
                TelephonyManager manager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                Object subscriberId =
                        ReflectUtils.invokeDeclaredMethod("android.telephony.TelephonyManager",
                                manager, "getSubscriberId", new Class[] {int.class},
                                new Object[] {subId});
                if (subscriberId != null) {
                    simInfo.subscriberId = (String) subscriberId;
                } else {
                    Logger.debug("Traffic.NetworkTelephony", "objSubscriberId is null");
                }
            } else {
                Logger.warn("Traffic.NetworkTelephony", "null of objSubInfoRecord");
            }
        } else {
            if (hasSim(context, 0)) {
                simInfo = createDefaultSimInfo(context);
            }
        }
        return simInfo;
    }

    public static SimInfo getSimInfoBySlot(Context context, int slotId) {
        // On single-SIM devices getSubId returns 0 and getSimInfo ignores it, so the result
        // depends only on slot 0.
        return getSimInfo(context, getSubId(context, slotId));
    }
}
