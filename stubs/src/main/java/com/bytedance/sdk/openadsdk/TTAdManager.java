// Stand-in for com.bytedance.sdk.openadsdk.TTAdManager of the Pangle ad SDK, which no registry
// serves: makes the (no-ad) TTAdNative.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
