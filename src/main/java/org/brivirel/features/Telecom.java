package org.brivirel.features;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

/**
 * The system.telecom feature: isFiveGDevice answers whether the device has a 5G radio,
 * isFiveGSwitchOpened whether its data runs on 5G now. The platform's adapter asks the vendor's
 * device handler instead.
 */
public class Telecom extends FeatureExtension {

    public static final String FEATURE_NAME = "system.telecom";
    protected static final String ACTION_IS_FIVE_G_DEVICE = "isFiveGDevice";
    protected static final String ACTION_IS_FIVE_G_SWITCH_OPENED = "isFiveGSwitchOpened";

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_IS_FIVE_G_DEVICE.equals(action)) {
            return new Response2(isFiveGDevice(request));
        } else if (ACTION_IS_FIVE_G_SWITCH_OPENED.equals(action)) {
            return new Response2(isFiveGSwitchOpened(request));
        }
        return super.invokeInner(request);
    }

    /** Whether the radio supports NR (the supported access families, from Android Q). */
    protected boolean isFiveGDevice(Request2 request) {
        TelephonyManager manager = getTelephonyManager(request);
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        try {
            return (manager.getSupportedRadioAccessFamily()
                    & TelephonyManager.NETWORK_TYPE_BITMASK_NR) != 0;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Whether the data network is NR now. */
    protected boolean isFiveGSwitchOpened(Request2 request) {
        TelephonyManager manager = getTelephonyManager(request);
        if (manager == null) {
            return false;
        }
        try {
            return manager.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_NR;
        } catch (SecurityException e) {
            return false;
        }
    }

    private static TelephonyManager getTelephonyManager(Request2 request) {
        Context context = request.getSource().getContext();
        return context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
