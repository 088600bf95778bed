/*
 * Shows a full-screen loading view over the game root view and removes it on hide or after a
 * timeout. getInstance returns one shared overlay. show checks the current activity and root view,
 * posts the inflation and attachment to the main thread, and schedules hideRunnable after the
 * given delay. hide cancels that timeout and posts the removal.
 */
package com.vivo.hybrid.game.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;

public class LoadingOverlay implements CallbackRunnable.Callback {

    /**
     * Built in the private constructor with this overlay as its callback; callback() in turn calls
     * hide.
     */
    private static Runnable hideRunnable;

    public static synchronized LoadingOverlay getInstance() {
        if (instance == null) {
            instance = new LoadingOverlay();
        }
        return instance;
    }

    public void show(final int delay) {
        final Activity currentActivity = GameRuntime.getInstance().getActivity();
        final GameRootView currentRootView = GameRuntime.getInstance().getGameRootView();
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed() || currentRootView == null) {
            return;
        }
        // Cancelling first means a second show restarts the timeout instead of letting an earlier
        // one hide the view early.
        MainThread.removeCallbacks(hideRunnable);
        activity = currentActivity;
        gameRootView = currentRootView;

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                showing = true;
                if (loadingView == null) {
                    loadingView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.game_common_refresh_loading, null);
                }

                // A view that is already attached is only made visible again, so repeated shows do
                // not add it twice.
                if (loadingView.getParent() == null) {
                    gameRootView.addView(loadingView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        // 超时后自动隐藏
        MainThread.postDelayed(hideRunnable, delay);
    }

    public void hide() {
        MainThread.removeCallbacks(hideRunnable);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null && showing && gameRootView != null) {
                    showing = false;
                    loadingView.setVisibility(View.GONE);
                    gameRootView.removeView(loadingView);
                    // Dropping the view means the next show inflates a fresh one.
                    loadingView = null;
                }
            }
        });
    }

    @Override
    public void callback() {
        hide();
    }

    private static LoadingOverlay instance;

    private GameRootView gameRootView;
    private Activity activity;
    private RelativeLayout loadingView;

    public boolean isShowing() {
        return showing;
    }

    /**
     * Written only inside main-thread runnables; show sets it before attaching the view, and hide
     * clears it.
     */
    public boolean showing;

    private LoadingOverlay() {
        hideRunnable = new CallbackRunnable(this);
    }
}
