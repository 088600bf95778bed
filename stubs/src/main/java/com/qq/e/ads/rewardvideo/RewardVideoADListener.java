// Stand-in for com.qq.e.ads.rewardvideo.RewardVideoADListener of the GDT (Tencent) ad SDK, which no registry serves. Told the state of a reward video ad.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> map);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
