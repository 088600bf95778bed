/*
 * Listener for drama events, each keyed by drama id: request success or failure, rejection,
 * back-button click, and video play, pause, over, error and completion.
 */
package com.vivo.mobilead.unified.dj;

public interface IDJVDramaListener extends DJVBaseListener {

    void onDJXRequestSuccess(int dramaId);

    void onDJXRequestFail(int code, String msg, int dramaId);

    void onReject(int dramaId);

    void onBackBtnClick(int dramaId);

    void onDJVideoPlay(int dramaId);

    void onDJVideoPause(int dramaId);

    void onDJVideoOver(int dramaId);

    void onDJVideoError(int dramaId);

    void onDJVideoCompletion(int dramaId);
}
