/*
 * Registers the app with the account manager and supplies it a device-identifier callback whose
 * answers depend on the privacy-consent check and, for the IMEI, on the OS version.
 */
package com.vivo.hybrid.main.application;

import android.content.Context;
import android.os.Build;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.listener.IAccountIdentifierCallback;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.identifier.IdentifierManager;

public class AccountInitUtils {
    public static void init(final Context context) {
        // 初始化
        if (context == null) {
            return;
        }
        // The manager is initialised before the callback is registered on the same instance.
        BBKAccountManager.getInstance().init(context);
        BBKAccountManager.getInstance().registerIdentifierCallback(new IAccountIdentifierCallback() {
            @Override
            public String getImei() {
                // The IMEI is only returned below Android 10 (Q) and after privacy consent; every
                // other case gets an empty string.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && HybridUtils.isPrivacyAgreedCompat(context)) {
                    return DeviceInfo.getImei(context);
                }
                return "";
            }

            @Override
            public String getVaid() {
                // The VAID needs only privacy consent, with no OS-version limit.
                if (HybridUtils.isPrivacyAgreedCompat(context)) {
                    return IdentifierManager.getVAID(context);
                }
                return "";
            }
        });
    }
}
