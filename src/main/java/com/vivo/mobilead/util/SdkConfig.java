package com.vivo.mobilead.util;

import android.text.TextUtils;

import com.vivo.mobilead.model.VCustomController;

/**
 * The device ids the SDK sends with its requests. They are read through DeviceInfoProvider; the
 * host's VCustomController decides whether the phone state may be read, and may hand in its own
 * IMEI instead.
 */
public class SdkConfig {
    private volatile VCustomController customController;

    private static class InstanceHolder {
        private static final SdkConfig INSTANCE = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setCustomController(VCustomController customController) {
        this.customController = customController;
    }

    /**
     * Without a controller the SDK may read the phone state.
     */
    public boolean isPermissionGranted() {
        VCustomController controller = customController;
        return controller == null || controller.isCanUsePhoneState();
    }

    public String getImei() {
        VCustomController controller = customController;
        if (controller != null && !controller.isCanUsePhoneState()) {
            String imei = controller.getImei();
            return TextUtils.isEmpty(imei) ? "" : imei;
        }
        return DeviceInfoProvider.getInstance().getImei();
    }

    public String getOaid() {
        return DeviceInfoProvider.getInstance().getUdid();
    }

    /**
     * The id used when no OAID is known: the Android id.
     */
    public String getDefaultId() {
        return DeviceInfoProvider.getInstance().getAndroidId();
    }

    public String getUserAgent() {
        // DeviceInfoProvider keeps the user agent under getUa.
        return DeviceInfoProvider.getInstance().getUa();
    }

    /**
     * Loads the ids every request carries: OAID and IMEI.
     */
    public void initPrimaryIds() {
        DeviceInfoProvider.getInstance().setContext(AppContextHolder.getAppContext());
        getOaid();
        getImei();
    }

    /**
     * Loads the other ids: user agent and Android id.
     */
    public void initSecondaryIds() {
        getUserAgent();
        getDefaultId();
    }
}
