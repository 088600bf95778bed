/*
 * Creates the concrete red-packet widget on the first call, choosing it by the GameConfig key
 * redPacketViewType. Type 0 tries NormalRedPacketView and falls back to BackupRedPacketView if
 * construction throws; type 1 uses BackupRedPacketView. Any other value leaves the view null, so
 * every call does nothing. Calls are forwarded only while a view exists and disable() has not been
 * called.
 */
package com.vivo.hybrid.game.activities.redpacket.view;

import android.app.Activity;
import android.view.View;

import com.vivo.hybrid.game.config.GameConfig;

public class LazyRedPacketView implements RedPacketView {
    private RedPacketView view = null;
    private boolean enabled = true;
    private final Activity activity;

    public LazyRedPacketView(Activity activity) {
        this.activity = activity;
    }

    private void createView() {
        // With no activity, or one that is finishing, nothing is created. The next call tries
        // again.
        if (activity == null || activity.isFinishing()) return;

        final int type = GameConfig.getInstance().getInt("redPacketViewType", 0);
        if (type == 0) {
            try {
                view = new NormalRedPacketView(activity);
            } catch (Exception e) {
                e.printStackTrace();
                view = new BackupRedPacketView(activity);
            }
        } else if (type == 1) {
            view = new BackupRedPacketView(activity);
        }
    }

    @Override
    public void show() {
        if (isAvailable()) view.show();
    }

    @Override
    public void hide() {
        if (isAvailable()) view.hide();
    }

    @Override
    public void updateTotalTime(long time) {
        if (isAvailable()) view.updateTotalTime(time);
    }

    @Override
    public void updateTaskList() {
        if (isAvailable()) view.updateTaskList();
    }

    @Override
    public void resume() {
        if (isAvailable()) view.resume();
    }

    @Override
    public void pause() {
        if (isAvailable()) view.pause();
    }

    @Override
    public void reset() {
        if (isAvailable()) view.reset();
    }

    @Override
    public void showDivideRemind() {
        if (isAvailable()) view.showDivideRemind();
    }

    @Override
    public View getView() {
        if (isAvailable()) return view.getView();

        return null;
    }

    private boolean isAvailable() {
        // Creation is tried even after disable(); the enabled flag only blocks forwarding.
        if (view == null) createView();
        return view != null && enabled;
    }

    public void disable() {
        // No method here sets it back to true.
        enabled = false;
    }
}
