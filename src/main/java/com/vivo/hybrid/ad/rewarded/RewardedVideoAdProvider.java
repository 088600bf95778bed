/*
 * Contract for a provider that binds itself to a HybridView through attach.
 */
package com.vivo.hybrid.ad.rewarded;

import org.brivirel.bridge.HybridView;

public interface RewardedVideoAdProvider {
    void attach(HybridView hybridView);
}
