package com.vivo.card.hybridcard;

import android.content.Context;
import android.os.RemoteException;

import com.vivo.card.hybridcard.service.DeviceIdService;
import com.vivo.card.hybridcard.service.LocationService;
import com.vivo.card.hybridcard.service.PermissionService;
import com.vivo.hybrid.log.Logger;

/**
 * Hands one received card message to the service its action names (Location, DeviceId,
 * Permission); an action no service takes is answered with -1.
 */
public class MessageTask implements Runnable {
    private static final String TAG = "CardService#MessageTask";

    public static final String ACTION_LOCATION = "Location";
    public static final String ACTION_DEVICE_ID = "DeviceId";
    public static final String ACTION_PERMISSION = "Permission";

    private final Context context;
    private final CardMessage message;
    private final CardCallback callback;

    public MessageTask(Context context, CardMessage message, CardCallback callback) {
        this.context = context;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        CardRequest request = new CardRequest(message);
        String action = message.getAction();
        try {
            if (ACTION_LOCATION.equals(action)) {
                LocationService.getInstance(context).handleRequest(request, callback);
            } else if (ACTION_DEVICE_ID.equals(action)) {
                DeviceIdService.getInstance(context).handleRequest(request, callback);
            } else if (ACTION_PERMISSION.equals(action)) {
                PermissionService.getInstance(context).handleRequest(request, callback);
            } else {
                Logger.info(TAG, "action = " + action + " not support.");
                if (callback != null) {
                    callback.onResult(-1, "action not support: " + action);
                }
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException", e);
        }
    }
}
