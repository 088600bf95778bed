/*
 * Adds an idle timeout to the messenger service. A launch request creates the presenter, reuses it
 * when the same game and source ask again within ten minutes of the last activity, or is refused.
 * Each launch rebuilds a ten-minute countdown without starting it; client message 5 starts it and
 * stamps the activity time, and when it runs out the presenter is destroyed and killed.
 */
package com.vivo.hybrid.game.plugin.offscreen;

import android.os.CountDownTimer;
import android.os.Message;

public class OffscreenRenderALService extends BaseMessengerService {

    public static class GameAL0 extends OffscreenRenderALService {
        // do nothing
    }

    private CountDownTimer idleTimer;
    private long lastActiveTime;


    @Override
    protected void launchGame(String appId, String sourcePkg, String sourceType, String sourceChannel) {
        if (presenter == null) {
            presenter = new GamePresenter(getBaseContext(), this, appId, sourcePkg, sourceType, sourceChannel, true);
            presenter.setFirst(true);
            presenter.startLaunch();
            gameSession = presenter.createHelper(isPreLoadMode);
        } else if (!isIdleTimeout(10 * 60 * 1000) && appId.endsWith(presenter.packageName) &&
                sourcePkg.endsWith(presenter.sourcePkg)) {
            // Reuse needs no idle timeout and both names to end with the stored ones; it restarts
            // the launch, replays the ready info, then reports -1001.
            presenter.setFirst(false);
            presenter.startLaunch();
            presenter.updateInfo(gameSession, sourcePkg, sourceType, sourceChannel, isPreLoadMode);
            onPackageReady(presenter.packageName, presenter.appName,
                    presenter.iconUrl, presenter.orientation);
            onPackageFailed(-1001, -1001);
        } else {
            // 回调到客户端，游戏启动失败
            onPackageFailed(-1002, -1002);
        }
        // Runs on every path, so even a refused launch gets a fresh, unstarted timer.
        resetIdleTimer();
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 5) {
            startIdleTimer();
        } else {
            super.dispatchMessage(msg);
        }
    }

    @Override
    protected void resetIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        // 10分钟一个周期，销毁runtime
        idleTimer = new CountDownTimer(10 * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                if (presenter != null) {
                    presenter.onDestroy();
                    presenter.killGame();
                }
            }
        };
    }

    private void startIdleTimer() {
        if (idleTimer != null) {
            idleTimer.start();
        }
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Returns false until message 5 has stamped lastActiveTime; with lastActiveTime at 1000 and a
     * ten-minute duration, it turns true once now passes 601000.
     */
    boolean isIdleTimeout(long duration) {
        long now = System.currentTimeMillis();
        return (lastActiveTime > 0 && lastActiveTime + duration < now);
    }
}
