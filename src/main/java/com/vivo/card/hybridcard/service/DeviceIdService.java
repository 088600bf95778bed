/*
 * Answers card requests for a device identifier through a lazily created process-wide singleton.
 * handleRequest accepts only the "getDeviceId" method and calls queryDeviceId with the Context
 * kept from the first getInstance call. It reports through the callback: code 0 with the
 * identifier, or -1 with an empty string when none could be read. queryDeviceId picks the source
 * by API level, using IdentifierManager's OAID above P and TelephonyManager otherwise, after a
 * READ_PHONE_STATE check on M and later.
 */
package com.vivo.card.hybridcard.service;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.card.hybridcard.CardCallback;
import com.vivo.card.hybridcard.CardRequest;
import com.vivo.card.hybridcard.util.CardUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.identifier.IdentifierManager;

public class DeviceIdService extends BaseService {

    private static final String TAG = "CardService#" + DeviceIdService.class.getSimpleName();

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DeviceIdService instance;

    private DeviceIdService(Context context) {
        super(context);
    }

    /**
     * Only the first caller's Context is stored; contexts passed on later calls are ignored.
     */
    public static DeviceIdService getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdService.class) {
                if (instance == null) {
                    instance = new DeviceIdService(context);
                }
            }
        }
        return instance;
    }

    public void handleRequest(CardRequest request, CardCallback callback) throws RemoteException {
        // Missing extras are only logged, because the device id method reads nothing from them.
        if (request.getExtras() == null) {
            Logger.info(TAG, "no extra data.");
        }

        String method = request.getMethod();
        if (TextUtils.equals(method, "getDeviceId")) {
            String deviceId = queryDeviceId(context);
            if (callback != null) {
                // A null result and an empty result from queryDeviceId both take the failure
                // branch and report -1.
                if (!TextUtils.isEmpty(deviceId)) {
                    callback.onResult(0, deviceId);
                    Logger.info(TAG, "Get device id success");
                } else {
                    Logger.info(TAG, "Get device id failed");
                    callback.onResult(-1, "");
                }
            } else {
                Logger.info(TAG, "callback is null");
            }
        } else {
            // For any other method no callback is made, so the caller receives no result.
            Logger.info(TAG, "method = " + method + " not support.");
        }

    }

    /**
     * Returns null when the context is missing or READ_PHONE_STATE is not granted, and an empty
     * string when the identifier library reports no support; handleRequest treats both as failure.
     */
    private String queryDeviceId(Context context) {
        String deviceId = null;
        if (context == null) {
            Logger.error(TAG, "context is null");
            return deviceId;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = CardUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (!hasPermission) {
                Logger.error(TAG, "check permission READ_PHONE_STATE failed");
                return deviceId;
            }
        }

        // True for API levels greater than P, that is Q and later.
        boolean isAboveQ = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        if (isAboveQ) {
            Logger.info(TAG, "is above android version P,return oaid for device id.");
            // The application context is used for both the support check and the read.
            if (IdentifierManager.isSupported(context.getApplicationContext())) {
                deviceId = IdentifierManager.getOAID(context.getApplicationContext());
            } else {
                Logger.warn(TAG, "this device has not support get oaid yet");
                return "";
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }

        return deviceId;
    }
}
