/*
 * Messenger service that launches at most one offscreen game presenter per service instance and
 * leaves the idle timer untouched. Message 5 destroys the presenter. Game0 and Game1 add no
 * behaviour of their own.
 */
package com.vivo.hybrid.game.plugin.offscreen;

import android.os.Message;

import com.vivo.logging.LogUtils;

public class OffscreenRenderService extends BaseMessengerService {

    @Override
    protected void resetIdleTimer() {
        //离屏渲染不重置闲时计时器
    }

    @Override
    protected void launchGame(String pkgName, String statPkgName, String type, String from) {
        LogUtils.logWarning("OffscreenRenderService", "onPreviewInfo");
        if (presenter == null) {
            presenter = new GamePresenter(getBaseContext(), this, pkgName, statPkgName, type, from, false);
            presenter.startLaunch();
            presenter.createHelper(isPreLoadMode);
        } else {
            onPackageFailed(-101, -101);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Only onDestroy runs for message 5; every other message goes to the base class.
        if (msg.what == 5) {
            if (presenter != null) {
                presenter.onDestroy();
            }
        } else {
            super.dispatchMessage(msg);
        }
    }

    public static class Game0 extends OffscreenRenderService {
    }

    public static class Game1 extends OffscreenRenderService {
    }
}
