/*
 * Puts a small collapsible floating panel over the game screen and connects its taps to speed-up,
 * return-to-source and analytics reporting. show() sets the panel's size and starting top margin
 * from orientation and screen support, adds it to the activity's content, and installs one
 * listener that handles both panel actions. It also registers a touch listener on a
 * GameGLSurfaceView so that a touch-down anywhere on the game surface collapses the panel. The
 * three views filled in by show() must be set before collapseView() or the panel callbacks can do
 * anything.
 */
package com.vivo.hybrid.game.runtime.fastchange.casual;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.render.GameGLSurfaceView;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.speedup.GameSpeedUp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 快应用休闲游戏浮窗控件控制封装。
 */
public class CasualWindowHelper {
    /**
     * Set by show(); while it is null, collapseView() does nothing.
     */
    private ShrinkExpendLayout mShrinkExpendLayout;  // 收缩后控件
    /**
     * Hidden while a speed-up is running and shown again when it finishes.
     */
    private View mSpeedIcon;
    private ProgressBar mLoadingView;

    /**
     * 悬浮窗展示
     *
     * @param activity       宿主Activity
     * @param glSurfaceView  GameGLSurfaceView视图
     */
    public void show(final Activity activity, final View glSurfaceView) {

        // 通过两个条件来检测当前机型是否支持耳朵屏
        // 1. 横屏模式
        // 2. 机型支持
        boolean isEarPhoneSupport = activity != null && activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        // Ear placement needs both landscape orientation and
        // GameScreenUtils.isFeatureSupported32(); if either is false, the panel is placed by
        // screen height instead.
        isEarPhoneSupport = isEarPhoneSupport && GameScreenUtils.isFeatureSupported32();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(DisplayUtil.dp2px(activity, 32.7F),
            DisplayUtil.dp2px(activity, 30.0F));
        // Top margin is a fixed 60 dp in ear mode, otherwise half the screen height minus 80 dp;
        // for example, with a 2400 px tall screen where 80 dp converts to 240 px, the margin is
        // 1200 - 240 = 960.
        layoutParams.setMargins(0,
                isEarPhoneSupport ?
                        DisplayUtil.dp2px(activity, 60.0F) : metrics.heightPixels / 2 - DisplayUtil.dp2px(activity, 80.0F),
                0, 0);

        mShrinkExpendLayout = (ShrinkExpendLayout)LayoutInflater.from(activity)
                .inflate(R.layout.game_casual_window_layout, null);
        // The panel starts at 32.7 x 30 dp, and ShrinkExpendLayout later resizes it by editing
        // these FrameLayout params in place.
        activity.addContentView(mShrinkExpendLayout, layoutParams);
        // Also adds a 1 x 1 px plain view anchored at the bottom of the content frame.
        FrameLayout.LayoutParams measureLayoutParams = new FrameLayout.LayoutParams(1, 1);
        measureLayoutParams.gravity = Gravity.BOTTOM;
        activity.addContentView(new View(activity), measureLayoutParams);

        mLoadingView = (ProgressBar)mShrinkExpendLayout.findViewById(R.id.icon_loading);
        mSpeedIcon = mShrinkExpendLayout.findViewById(R.id.speed_icon);
        // Must run after inflation; the layout uses this flag on each finger-up to decide whether
        // to snap into the ear area.
        mShrinkExpendLayout.setIsSupporEar(isEarPhoneSupport);
        mShrinkExpendLayout.setOnItemClickListener(new ShrinkExpendLayout.OnItemClickListener() {

            @Override
            public void onSeepUp() {
                // The spinner replaces the speed icon until onSpeedUpFinished flips them back.
                mLoadingView.setVisibility(View.VISIBLE);
                mSpeedIcon.setVisibility(View.INVISIBLE);
                // The set holds three package names, one of which is the running game's app id,
                // and the set is passed to the speed-up request.
                Set<String> packageSet = new HashSet<>();
                packageSet.add("com.vivo.hybrid");
                packageSet.add(GameRuntime.getInstance().getAppId());
                packageSet.add("com.vivo.casualgamecenter");
                GameSpeedUp.getInstance().startSpeedUp(activity,
                        packageSet,
                        new GameSpeedUp.SpeedUpListener() {
                            @Override
                            public void onSpeedUpFinished(boolean success, long costTime) {
                                // The icons are restored before the activity check, so the spinner
                                // stops even when no toast can be shown.
                                mLoadingView.setVisibility(View.INVISIBLE);
                                mSpeedIcon.setVisibility(View.VISIBLE);
                                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                    return;
                                }
                                String failText = activity.getResources()
                                        .getString(R.string.game_speed_fail);

                                if (!success) {
                                    ToastUtils.makeToast(activity, failText, Toast.LENGTH_SHORT).show();
                                } else {
                                    // A positive costTime is formatted into the success string;
                                    // zero or a negative value shows the alternate success text
                                    // instead.
                                    if (costTime > 0) {
                                        String text = String.format(
                                                activity.getResources().getString(R.string.game_speed_success),
                                                costTime);
                                        ToastUtils.makeToast(activity, text, Toast.LENGTH_SHORT).show();
                                    } else {
                                        String text = activity.getResources()
                                                .getString(R.string.game_speed_success_best);
                                        ToastUtils.makeToast(activity, text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                // The report is sent right after the speed-up is started, without waiting for its
                // result.
                casualReport(activity, "00266|068");
            }

            @Override
            public void onBackClick() {
                // 有来源类型时，回跳来源入口
                Source source = GameRuntime.getInstance().getStartSource();
                // Jumps back only when a start source exists and z.a on its type is false;
                // otherwise the tap does nothing and nothing is reported.
                if (source != null && !z.a(source.getType())) {
                    String type = source.getType();
                    GameStartHelper.gotoCasualGameCenter(activity, type);
                    casualReport(activity, "00267|068");
                }
            }
        });

        // A null view or any other view type gets no listener, so touches on the game do not
        // collapse the panel.
        if (glSurfaceView != null && glSurfaceView instanceof GameGLSurfaceView) {
            ((GameGLSurfaceView)glSurfaceView).registerTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    collapseView(event);
                    return true;
                }
            });
        }

        // 【快应用】休闲游戏浮窗收缩态展示上报
        casualReport(activity, "00264|068");
    }

    /**
     * Sends one event with the given id plus the app id, a fixed type "1", and the source package
     * and type, using empty strings when there is no start source.
     */
    private void casualReport(Activity activity, String id) {
        Source source = GameRuntime.getInstance().getStartSource();

        HashMap<String, String> params = new HashMap<>();
        // 快应用包名
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("type", "1");
        // 来源包名
        params.put("source_pkg", source == null ? "" : source.getPackageName());
        // 来源类型
        params.put("source_type", source == null ? "" : source.getType());

        GameReportHelper.reportSingle(activity, id, params, false);
    }

    /**
     * Collapses only on ACTION_DOWN, so a single touch gesture triggers at most one collapse; does
     * nothing before show() has run.
     */
    public void collapseView(MotionEvent event) {
        if (mShrinkExpendLayout != null
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            mShrinkExpendLayout.execCollapse();
        }
    }
}
