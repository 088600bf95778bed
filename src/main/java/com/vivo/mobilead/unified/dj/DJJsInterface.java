package com.vivo.mobilead.unified.dj;

/**
 * What the short-drama page's script asks of and reports to the SDK, per episode index.
 */
public interface DJJsInterface {

    String getEpisodeInfo(int index);

    String isLock(int index);

    void onDJVideoPlay(int index);

    void onDJVideoPause(int index);

    void onDJVideoCompletion(int index);

    void onDJVideoError(int index);

    void onDJVideoOver(int index);

    void onDramaSwitch(int index);

    void openDramaGallery(int index);
}
