/*
 * Returns the device OAID from the vendor IdentifierManager, checked against the application
 * context first; an unsupported device gets an empty string and an error log instead of a lookup.
 */
package org.dornetor.vivo;

import android.content.Context;

import com.vivo.identifier.IdentifierManager;

import org.dornetor.sdk.util.SdkLogger;

public class Device extends org.brivirel.features.Device {
    private final String TAG = Device.class.getSimpleName();
    @Override
    protected String getOaid(Context context) {
        String oaid = "";
        if (IdentifierManager.isSupported(context.getApplicationContext())) {
            oaid = IdentifierManager.getOAID(context.getApplicationContext());
        } else {
            SdkLogger.error(TAG, "this device has not support get oaid yet");
        }
        return oaid;
    }
}
