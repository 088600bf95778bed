/*
 * Adds the given listener to the SdkManager instance for the context.
 */
package com.vivo.ad.mobilead;

import android.content.Context;

public final class SdkRegistrar implements InitListener {

    public static void register(Context context, InitListener listener) {
        SdkManager.getInstance(context).addListener(listener);
    }

}
