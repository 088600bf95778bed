package org.brivirel.features.service.share.impl;

import android.content.Context;

/**
 * Whether the system reports the sharing app's package with the signature it registered: the
 * check of ShareHook.startHook, under the name the Weibo proxy uses.
 */
public class SignatureChecker {

    private static SignatureChecker sInstance;

    private final Context context;

    private SignatureChecker(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized SignatureChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SignatureChecker(context);
        }
        return sInstance;
    }

    public boolean checkSignature(String packageName, String sign) {
        return ShareHook.getInstance(context).startHook(packageName, sign);
    }
}
