/*
 * Callback that receives the single Response of an offscreen media request.
 */
package com.vivo.hybrid.game.feature.media.offscreenmedia;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

public interface OffscreenMedia {

    void onGetResult(Response response);
}
