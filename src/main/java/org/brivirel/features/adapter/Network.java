/*
 * Refines network-type and 5G detection using telephony calls made by reflection. On Android P,
 * getNetworkType reports 5G when isFiveGOnAndroidP finds an NR data network type or an NR state of
 * 2 or 3 for the subscription of the slot given by DeviceHandler.getSimOperatorIndex. Other
 * versions use the parent. On Q and later, is5GOnNSA reads that subscription's NR state and
 * accepts it only if carrier config entries, parsed once by loadNrConfig into nrStateList, enable
 * the matching key. getSubIdForSlot maps a slot index to a subscription id and falls back to 0.
 */
package org.brivirel.features.adapter;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ReflectUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.privately.bridge.DeviceHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Network extends org.brivirel.features.Network {

    // 5G icon config keys mapped to the codes checked in is5GOnNSA
    private static final Map<String, Integer> nrStateCodes = new HashMap<>(4);

    static {
        nrStateCodes.put("connected_mmwave", 1);
        nrStateCodes.put("connected", 2);
        nrStateCodes.put("not_restricted", 3);
        nrStateCodes.put("restricted", 4);
    }

    /**
     * Codes from nrStateCodes that the carrier config enables. Stays null until the first
     * is5GOnNSA call loads it, and is then kept even if empty.
     */
    private List<Integer> nrStateList;

    @Override
    protected int getNetworkType(Context context, NetworkInfo networkInfo) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isFiveGOnAndroidP(context)) {
            // 5G
            return 4;
        } else {
            return super.getNetworkType(context, networkInfo);
        }
    }

    private boolean isFiveGOnAndroidP(Context context) {
        boolean result = false;
        try {
            // Both reflective calls use the same subscription id, so service state and data type
            // describe one SIM.
            int slotId = DeviceHandler.getSimOperatorIndex(context);
            int subId = getSubIdForSlot(context, slotId);

            String className = "android.telephony.TelephonyManager";
            TelephonyManager obj = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ServiceState ss = (ServiceState) ReflectUtils.invokeDeclaredMethod(className, obj,
                    "getServiceStateForSubscriber",
                    new Class[] {
                            int.class
                    },
                    new Object[] {
                            subId
                    });
            // The cast unboxes the reflected result; a null result throws inside the try, and the
            // method then returns false.
            int networkType = (Integer) ReflectUtils.invokeDeclaredMethod(className, obj, "getDataNetworkType",
                    new Class[] {
                            int.class
                    },
                    new Object[] {
                            subId
                    });
            // Either signal is enough: an NR data network type, or an NR state of 2 or 3 from
            // isServiceStateFiveG.
            if (networkType == TelephonyManager.NETWORK_TYPE_NR || isServiceStateFiveG(ss)) {
                result = true;
            }
        } catch (Exception e) {
            Logger.error("Network", "Failed to invoke.", e);
        }
        Logger.info("Network", "isFiveG on Android P: " + result);
        return result;
    }

    private boolean isServiceStateFiveG(ServiceState ss) {
        boolean result = false;
        try {
            // getNrState is looked up as a public method on ServiceState. A missing method or a
            // null ss throws, and the result stays false.
            Method method = ServiceState.class.getMethod("getNrState");
            int nrState = (Integer) method.invoke(ss);
            if (nrState == 2 || nrState == 3) {
                result = true;
            }
        } catch (Exception e) {
            Logger.error("Network", "isServiceStateFiveGAvaiable error", e);
        }
        return result;
    }

    @Override
    protected boolean is5GOnNSA(Context context) {
        // Below Q every telephony call is skipped and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                int simIndex = DeviceHandler.getSimOperatorIndex(context);
                int subId = getSubIdForSlot(context, simIndex);
                TelephonyManager obj = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ServiceState serviceState = (ServiceState) ReflectUtils.invokeDeclaredMethod("android.telephony.TelephonyManager", obj,
                        "getServiceStateForSubscriber",
                        new Class[] {
                                int.class
                        },
                        new Object[] {
                                subId
                        });
                int nrState = (Integer) ReflectUtils.invokeDeclaredMethod("android.telephony.ServiceState", serviceState, "getNrState", null,
                        null);
                Logger.info("Network", "is5GOnNSA() -- slotIndex: " + simIndex + ", subId: " + subId + ", nrState: " + nrState);
                // The carrier config is parsed on first use and cached; later calls reuse
                // nrStateList as it is.
                if (nrStateList == null) {
                    loadNrConfig(context);
                }

                // Each NR state counts only when the config enables the matching key. State 3
                // passes with connected_mmwave (code 1) when the frequency range is 4, or with
                // connected (code 2) in any range. State 2 needs not_restricted (code 3), and
                // state 1 needs restricted (code 4).
                if (nrState == 3) {
                    int nrFrequencyRange = (Integer) ReflectUtils.invokeDeclaredMethod("android.telephony.ServiceState", serviceState,
                            "getNrFrequencyRange", null, null);
                    // 4: millimeter wave frequency range
                    if (nrFrequencyRange == 4
                            && nrStateList.contains(1)) {
                        Logger.info("Network", "is5GOnNSA() -- NR_CONNECTED_MMWAVE");
                        return true;
                    } else if (nrStateList.contains(2)) {
                        Logger.info("Network", "is5GOnNSA() -- NR_CONNECTED");
                        return true;
                    }
                } else if (nrState == 2) {
                    if (nrStateList.contains(3)) {
                        Logger.info("Network", "is5GOnNSA() -- NR_NOT_RESTRICTED");
                        return true;
                    }
                } else if (nrState == 1) {
                    if (nrStateList.contains(4)) {
                        Logger.info("Network", "is5GOnNSA() -- NR_RESTRICTED");
                        return true;
                    }
                }
            } catch (Exception e) {
                // Reflection failures, including a null that is unboxed, are logged and end in
                // false.
                Logger.error("Network", "Failed to check 5G on NSA.", e);
            }
        }
        Logger.info("Network", "is5GOnNSA() -- false");
        return false;
    }

    /**
     * Replaces nrStateList with a new list before reading, so a failed read still leaves a
     * non-null, possibly empty list that is not reloaded. The config is read for the default data
     * subscription.
     */
    private void loadNrConfig(Context context) {
        nrStateList = new ArrayList<>();
        try {
            final CarrierConfigManager carrierConfigManager = (CarrierConfigManager) context
                    .getSystemService(Context.CARRIER_CONFIG_SERVICE);
            final PersistableBundle b = carrierConfigManager.getConfigForSubId(
                    SubscriptionManager.getDefaultDataSubscriptionId());
            if (b != null) {
                String nrConfig;
                // R and later read the key 5g_icon_configuration_string_adapter instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    nrConfig = b.getString("5g_icon_configuration_string_adapter");
                } else {
                    nrConfig = b.getString("5g_icon_configuration_string");
                }
                if (!TextUtils.isEmpty(nrConfig)) {
                    // Entries are comma-separated. For example,
                    // connected_mmwave:5g_plus,connected:5g,restricted:none gives codes 1 and 2;
                    // restricted is dropped because its value is none.
                    String[] pairArr = nrConfig.trim().split(",");
                    for (String keyValuePair : pairArr) {
                        parseNrStateEntry(keyValuePair, nrStateList);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Network", "read nr 5g config.", e);
        }
    }

    private static void parseNrStateEntry(String keyValuePair, List<Integer> nrStateList) {
        Logger.info("Network", "keyValuePair: " + keyValuePair);
        // Each entry is trimmed and lowercased and must split into exactly two parts on colons.
        // Keys not in nrStateCodes and the value none are ignored, and a repeated key is added
        // again.
        final String[] pair = keyValuePair.trim().toLowerCase().split(":");
        if (pair.length != 2) {
            return;
        }

        final String key = pair[0];
        final String value = pair[1];
        if (TextUtils.equals("none", value)) {
            return;
        }

        if (nrStateCodes.containsKey(key)) {
            nrStateList.add(nrStateCodes.get(key));
        }
    }

    /**
     * A null result from the reflective call is treated as multi-SIM disabled.
     */
    public static boolean isMultiSimEnabled(Context context) {
        Object result = ReflectUtils.invokeMethod("android.telephony.TelephonyManager",
                context.getSystemService(Context.TELEPHONY_SERVICE), "isMultiSimEnabled", null,
                null);
        boolean isMultiSimEnabled = false;
        if (result != null) {
            isMultiSimEnabled = (Boolean) result;
        }
        return isMultiSimEnabled;
    }

    /**
     * Without multi-SIM every slot maps to subscription id 0. Otherwise the first id from getSubId
     * for the slot is used: slot 1 returning [3] gives 3, and a null or empty array gives 0.
     */
    public static int getSubIdForSlot(Context context, int slotId) {
        if (!isMultiSimEnabled(context)) {
            return 0;
        }
        int[] subIds = null;
        Object result = ReflectUtils.invokeMethod("android.telephony.SubscriptionManager",
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE), "getSubId",
                new Class[] {
                        int.class
                },
                new Object[] {
                        slotId
                });
        if (result != null) {
            subIds = (int[]) result;
        }
        return subIds != null && subIds.length > 0 ? subIds[0] : 0;
    }
}
