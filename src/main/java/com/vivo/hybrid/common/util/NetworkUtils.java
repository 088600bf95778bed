package com.vivo.hybrid.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.vivo.hybrid.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

public class NetworkUtils {
    /**
     * Indices into this array are the int codes used in this class: 0 none, 1 2g, 2 3g, 3 4g, 4
     * 5g, 5 wifi, 6 bluetooth, 7 unknown. getNetworkType and getMobileNetworkType return these
     * positions, so reordering the array changes their results.
     */
    public static final String[] networkTypeNames = {"none", "2g", "3g", "4g", "5g", "wifi", "bluetooth", "unknown"};


    /**
     * Returns true only when an active network exists and reports itself available. A null
     * context, a missing service or no active network all give false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext == null) return false;
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean retValue = false;
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                retValue = netInfo.isAvailable(); // 是否有可用的网络
            }
        }
        return retValue;
    }

    /**
     * True only when the active network is Wi-Fi and available. Any other active network gives
     * false, even if Wi-Fi is also connected.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                result = networkInfo.isAvailable();
            }
        }
        return result;
    }

    /**
     * Unlike the two methods above, the context is not null-checked. This queries the mobile
     * network itself rather than the active one, so it can be true while Wi-Fi carries traffic.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetInfo != null ? mobileNetInfo.isConnected() : false;
    }

    /**
     * Modifies and returns the same map, so headers must be non-null and mutable. Each call
     * replaces any existing requestId with a fresh random UUID.
     */
    public static Map<String, String> addRequestId(Map<String, String> headers, String tag) {
        String requestId = UUID.randomUUID().toString();
        headers.put("requestId", requestId);
        Logger.info(tag, "add requestId for download url, requestId= " + requestId);
        return headers;
    }
    /**
     * A request with several transports matches a network having any one of them, so the callback
     * sees cellular, Wi-Fi and bluetooth networks. A null callback is ignored.
     */
    public static void registerNetworkCallback(Context context, ConnectivityManager.NetworkCallback networkCallback) {
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    .build(), networkCallback);
        }
    }

    /**
     * A null callback is ignored. Pass the same instance that was given to
     * registerNetworkCallback.
     */
    public static void unregisterNetworkCallback(Context context, ConnectivityManager.NetworkCallback networkCallback) {
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * From N the given network and capabilities decide the result; below N they are ignored and
     * the active network is queried instead. A missing permission gives "unknown", and no network
     * gives "none".
     */
    public static String getNetworkType(
            Context context, Network network, NetworkCapabilities networkCapabilities) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            Logger.warn("NetworkUtils", "CheckPermission ACCESS_NETWORK_STATE fail");
            return networkTypeNames[7];
        }
        // Starts at the unknown index, so a transport not matched below returns "unknown".
        int networkType = 7;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (network == null) {
                Logger.debug("NetworkUtils", "Network is null");
                return networkTypeNames[0];
            }
            if (networkCapabilities == null) {
                Logger.debug("NetworkUtils", "NetworkCapabilities is null");
                return networkTypeNames[0];
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // A true result here reports 5g without reading the data network type.
                if (is5GNsa(context)) {
                    networkType = 4;
                } else {
                    // getDataNetworkType needs READ_PHONE_STATE; without it the result is
                    // "unknown" rather than an exception.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return networkTypeNames[7];
                    }
                    TelephonyManager telephonyManager =
                            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int type = telephonyManager.getDataNetworkType();
                    if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        return networkTypeNames[7];
                    } else {
                        // A null subtype name makes unmatched radio codes map to unknown (7)
                        // instead of using the name-based fallback.
                        networkType = getMobileNetworkType(type, null);
                    }
                }
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = 5;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                networkType = 6;
            } else {
                Logger.warn("NetworkUtils", "NetworkCapabilities type err");
            }
        } else {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (networkInfo == null || !networkInfo.isConnected()) {
                return networkTypeNames[0];
            }
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                // Below N the subtype name is passed, so codes not in the switch can still be
                // resolved by name.
                networkType = getMobileNetworkType(networkInfo.getSubtype(), networkInfo.getSubtypeName());
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = 5;
            } else if (type == ConnectivityManager.TYPE_BLUETOOTH) {
                networkType = 6;
            } else {
                Logger.warn("NetworkUtils", "Unknown network type: " + type);
            }
        }
        return networkTypeNames[networkType];
    }


    /**
     * Get more detailed mobile network type
     */
    private static int getMobileNetworkType(int subType, String subTypeName) {
        // Returns an index into networkTypeNames: 1 2g, 2 3g, 3 4g, 4 5g, 7 unknown.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                // Without a name an unmatched code is unknown. With a name, the three listed names
                // count as 3g, and any other name falls back to 2g.
                if (subTypeName == null) {
                    Logger.debug("NetworkUtils", "networkInfo is null, cannot get subtype");
                    return 7;
                } else {
                    if ("TD-SCDMA".equalsIgnoreCase(subTypeName)
                            || "WCDMA".equalsIgnoreCase(subTypeName)
                            || "CDMA2000".equalsIgnoreCase(subTypeName)) {
                        return 2;
                    } else {
                        Logger.warn("NetworkUtils",
                                "Unknown network type, subType: " + subType + ", subTypeName: " + subTypeName);
                        return 1;
                    }
                }
        }
    }

    /**
     * 是否是非独立组网5g
     */
    protected static boolean is5GNsa(Context context) {
        // Returns false below Q, when coarse location or phone-state permission is missing, or on
        // any reflection failure. getNrState is reached by reflection, and only a result of 3
        // counts as true.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                // If the service state is null, invoke throws NullPointerException, which the last
                // catch turns into false.
                ServiceState serviceState = telephonyManager.getServiceState();
                Class<ServiceState> clazz = ServiceState.class;
                Method method_getNrState = clazz.getDeclaredMethod("getNrState");
                method_getNrState.setAccessible(true);
                int ret = (int) method_getNrState.invoke(serviceState);
                return 3 == ret;
            }
        } catch (NoSuchMethodException noSuchMethodException) {
            Logger.error("NetworkUtils", "No such method.", noSuchMethodException);
        } catch (IllegalAccessException illegalAccessException) {
            Logger.error("NetworkUtils", "Illegal access.", illegalAccessException);
        } catch (InvocationTargetException invocationTargetException) {
            Logger.error("NetworkUtils", "Invocation target exception.", invocationTargetException);
        } catch (Exception exception) {
            Logger.error("NetworkUtils", "Failed to check 5G on NSA.", exception);
        }
        return false;
    }

    /**
     * There are no null checks here: the context must be non-null and the connectivity service
     * present.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 网络是否很快
     */
    public static boolean isFastNetwork(Context context) {
        // Fast means connected Wi-Fi, NSA 5G on mobile, or a mobile subtype listed in
        // isFastNetworkType. Not connected gives false.
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        } else {
            int type = networkInfo.getType();
            int subType = networkInfo.getSubtype();
            if (type == ConnectivityManager.TYPE_MOBILE && is5GNsa(context)) {
                return true;
            }
            return isFastNetworkType(type, subType);
        }
    }

    private static boolean isFastNetworkType(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            // Only the listed 3g, LTE and NR subtypes return true. Every other code, including any
            // not named here, returns false.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                default:
                    return false;
            }
        }
        // Types other than Wi-Fi and mobile, bluetooth among them, count as slow.
        return false;
    }
}
