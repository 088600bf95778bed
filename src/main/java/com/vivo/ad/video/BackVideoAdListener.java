package com.vivo.ad.video;

import com.vivo.mobilead.model.VivoAdError;

public interface BackVideoAdListener {

    void onAdLoad(VideoAdResponse response);

    void onAdFailed(VivoAdError error);

    void onVideoStart();

    void onVideoCompletion();

    void onVideoClose(int playTime);

    void onVideoCloseAfterComplete();

    void onVideoError(VivoAdError error);
}
