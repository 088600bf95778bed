package com.vivo.ad.video;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;

public interface VideoAdListener {

    void onAdLoad();

    void onAdFailed(VivoAdError error);

    void onVideoCached();

    void onVideoStart();

    void onVideoCompletion();

    void onVideoClose(int playTime);

    void onVideoCloseAfterComplete();

    void onVideoError(VivoAdError error);

    void onAdClick(ClickInfo clickInfo);

    void onRewardVerify();

    void onRewardVerify(int rewardType);
}
