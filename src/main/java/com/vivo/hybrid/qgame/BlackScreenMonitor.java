/*
 * Handles a game whose first frame has not been drawn yet. showNetworkProblemView adds a
 * full-screen overlay with a refresh button to the game content layout and reports that it was
 * shown. Tapping refresh hides the overlay, may trigger a native renderer refresh, and posts the
 * shared timeout runnable for 4000 ms. When that runnable fires, callback() checks the first-frame
 * state again; if there is still no frame, it re-shows any overlay, shows a toast chosen by font
 * level and reports the event. hideLoadingView cancels the runnable and removes the overlay, so
 * reportLoadingDismissed must run before it, because hideLoadingView clears the flag that report
 * depends on.
 */
package com.vivo.hybrid.qgame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cocos.game.JNI;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.view.LoadingOverlay;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class BlackScreenMonitor implements CallbackRunnable.Callback {

    /**
     * Static and reassigned by each constructor, so postDelayed and removeCallbacks act on the
     * runnable of the most recently built monitor.
     */
    private static Runnable timeoutRunnable;
    private FrameLayout loadingView;
    private GameLauncherActivity activity;
    private String packageName;
    /**
     * True from the moment the overlay is added until hideLoadingView runs; it gates the dismissal
     * report.
     */
    private boolean loadingShown = false;

    public BlackScreenMonitor(GameLauncherActivity activity, final String packageName) {
        this.activity = activity;
        this.packageName = packageName;
        timeoutRunnable = new CallbackRunnable(this);
    }

    @Override
    public void callback() {
        // Acts only while no first frame has been drawn; once a frame arrives, a posted timeout
        // does nothing.
        if (GameRuntime.getInstance().getFirstFrameState() == false) {
            if (activity == null) {
                return;
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            final int fontLevel = FontSizeUtils.getFontLevel(activity);
            // Font level 6 or higher selects the big-font message string; for example, level 5
            // gets the regular one.
            if (fontLevel >= 6) {
                ToastUtils.makeToast(activity,
                        activity.getString(R.string.black_screen_toast_big_font),
                        Toast.LENGTH_LONG).show();
            } else {
                ToastUtils.makeToast(activity,
                        activity.getString(R.string.black_screen_toast),
                        Toast.LENGTH_LONG).show();
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("package", packageName);
            GameReportHelper.reportSingle(activity, "00162|068", map, false);
        }
    }

    public void showNetworkProblemView() {
        if (GameRuntime.getInstance().getFirstFrameState() == false) {
            if (activity == null) {
                return;
            }
            // debug不显示刷新页面
            if (!DebugManager.getInstance().isDebugMode() &&
                    !GameRuntime.getInstance().isCustomizeLoading()) {
                loadingView = (FrameLayout) LayoutInflater.from(activity).inflate(
                        R.layout.game_loading_network_problem, null);
                final Button refreshbutton  =(Button)loadingView.findViewById(R.id.flush_btn);
                activity.getGameContentLayout().addView(loadingView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                HashMap<String, String> map = new HashMap<String, String> ();
                map.put("package", packageName);
                GameReportHelper.reportSingle(activity, "00132|068", map,false);
                refreshbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity != null && loadingView != null) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.INVISIBLE);
                                LoadingOverlay.getInstance().show(4000);
                            }

                            // Checked right after show(4000), so the renderer refresh and the
                            // first-frame reset happen only when the overlay did not come up.
                            if (!LoadingOverlay.getInstance()
                                    .isShowing()) {
                                Cocos2dxRenderer.nativeRefresh();
                                GameRuntime.getInstance().setFirstFrameRefresh(true);
                                JNI.setIsFirstFrame(false);
                            }

                            //执行 Runnable
                            MainThread.postDelayed(timeoutRunnable, 4000L);

                            //NetworkProblemRefresh
                            HashMap<String, String> map = new HashMap<String, String>();
                            long startFrameTime = activity.getLaunchStartTime();
                            // Milliseconds since activity.getLaunchStartTime(). For example, a start at
                            // 10000 and a tap at 25000 report "15000".
                            map.put("interval", String.valueOf(System.currentTimeMillis() -startFrameTime));
                            map.put("package", packageName);
                            GameReportHelper.reportSingle(activity,"00133|068",map,false);
                        }
                    }
                });
                loadingShown = true;
            }
        }
    }

    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            // The reference is cleared only when the view had a parent, so a detached view stays
            // referenced and merely hidden with GONE.
            ViewParent parent = loadingView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(loadingView);
                loadingView = null;
            }
        }
    }

    public void hideLoadingView() {
        //移除Runnnable
        MainThread.removeCallbacks(timeoutRunnable);
        // Removal follows cancellation, so a timeout that was still pending cannot show the toast
        // or make the overlay visible again.
        removeLoadingView();
        loadingShown = false;
    }

    public void reportLoadingDismissed() {
        // Reports only when the overlay was added and hideLoadingView has not yet reset the flag.
        if (loadingShown) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("package", packageName);
            GameReportHelper.reportSingle(activity, "00159|068", map, false);
        }
    }
}
