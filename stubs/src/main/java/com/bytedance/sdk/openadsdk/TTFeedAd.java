// Stand-in for com.bytedance.sdk.openadsdk.TTFeedAd of the Pangle ad SDK: a loaded feed ad. No ad
// service here, so none is ever loaded.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd {
    int getImageMode();
}
