/*
 * Share outcome callbacks. The platform passed to onShareFailed can be null, as GameShareDialog
 * does when no platform resolves.
 */
package com.vivo.hybrid.game.feature.service.share;

import com.vivo.hybrid.game.feature.service.share.platform.Platform;

public interface ShareListener {
    void onShareSuccess(Platform platform);

    void onShareFailed(Platform platform, String message);

    void onShareCancel();
}
