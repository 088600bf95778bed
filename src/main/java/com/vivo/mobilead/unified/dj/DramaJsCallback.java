/*
 * Calls the drama web page makes into native code, each with an episode index; getEpisodeInfo and
 * isLock return strings to the page.
 */
package com.vivo.mobilead.unified.dj;

public interface DramaJsCallback {

    String getEpisodeInfo(int index);

    void onDJVideoPause(int index);

    void closeDJWebView(int index);

    String isLock(int index);

    void openDramaGallery(int index);

    void onDramaSwitch(int index);

    void onDJVideoPlay(int index);

    void onDJVideoError(int index);

    void onDJVideoCompletion(int index);

    void onDJVideoOver(int index);
}
