/*
 * Offers to add a home-screen shortcut for a game, showing the game's cached icon with a looping
 * entry animation. show() reports an exposure event and starts the animation only when the base
 * returned a dialog. The confirm button installs the shortcut, the negative button skips it, and a
 * cancel reports a dismissal. Each of these paths sends a report tagged with the first-start flag,
 * stops the animation and dismisses. Only install and skip then post this object to the main
 * thread, through a CallbackRunnable, 200 ms later; that run hands refreshOnCallback to the
 * RiskCountdownCallback.
 */
package com.vivo.hybrid.game.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;

import java.util.HashMap;
import java.util.Map;

public class GameShortcutOsDialog extends AbstractGameOsBuilder implements CallbackRunnable.Callback {
    public SimpleDraweeView iconView;
    public TextView contentView;
    private String gamePackage;
    private RiskCountdownCallback callback;
    /**
     * Sent as is_first_start in every report; it stays "1" until setFirstStart(false) is called.
     */
    private String firstStartFlag = "1";
    /**
     * Replaced by stopIconAnimation, so each later start builds its sequence on a fresh set.
     */
    private AnimatorSet iconAnimator = new AnimatorSet();
    /**
     * Value passed to onRiskState; it defaults to true.
     */
    private boolean refreshOnCallback = true;

    public GameShortcutOsDialog(Context context, String gameName, String pkg, RiskCountdownCallback callback) {
        super(context);
        this.gamePackage = pkg;
        this.callback = callback;
        initView(gameName);
    }

    private void initView(String gameName) {
        setTitle(mContext.getString(R.string.dlg_first_start_shortcut_title_name, gameName));
        // Inflates with the game context when the base has one, otherwise with the plain context.
        LayoutInflater inflater = LayoutInflater.from(mGameContext != null ? mGameContext : mContext);
        View view= inflater.inflate(R.layout.game_shortcut_os_dialog, null);
        iconView = (SimpleDraweeView) view.findViewById(R.id.game_shortcut_icon);
        contentView = (TextView) view.findViewById(R.id.game_shortcut_content);
        contentView.setText(mContext.getString(R.string.dlg_flash_screen_shortcut_message_name));

        // Uses the icon URI from the package's cache entry; a null URI leaves the icon view
        // without an image.
        Uri uri = CacheStorage.getInstance(mContext).getCache(gamePackage).getIconUri();
        if (uri != null && iconView != null) {
            iconView.setImageURI(uri);
        }

        setPositiveButton(R.string.features_game_dlg_quit_shortcut_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installShortcut();
                    }
                });

        setNegativeButton(R.string.banner_dlg_shortcut_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                skipShortcut();
            }
        });

        // Cancelling records the same skip event as the negative button, but schedules no risk
        // callback.
        setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDismissed();
            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        com.torviria.widget.dialog.VAlertDialog dialog = super.show();
        if (dialog != null) {
            reportShown();
            startIconAnimation();
        }
        return dialog;
    }

    private void startIconAnimation() {
        // The isStarted check stops a second show from stacking another sequence on a running
        // animation.
        if (iconAnimator != null && !iconAnimator.isStarted() && iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            AnimatorSet alphaZeroAnim = new AnimatorSet();
            alphaZeroAnim.playTogether(
                ObjectAnimator.ofFloat(iconView, "alpha", 0,0)
            );
            alphaZeroAnim.setDuration(500);
            alphaZeroAnim.setInterpolator(new PathInterpolator(0.820f, 0.220f, 0.490f, 0.840f));

            AnimatorSet alphaZeroAnim0 = new AnimatorSet();
            alphaZeroAnim0.playTogether(
                ObjectAnimator.ofFloat(iconView, "alpha", 0,0)
            );
            alphaZeroAnim0.setDuration(100);

            AnimatorSet alphaAndScaleAnim = new AnimatorSet();
            alphaAndScaleAnim.playTogether(
                ObjectAnimator.ofFloat(iconView, "alpha", 0,1),
                ObjectAnimator.ofFloat(iconView, "scaleX", 0.10f, 1.05f),
                ObjectAnimator.ofFloat(iconView, "scaleY", 0.10f, 1.05f)
            );
            alphaAndScaleAnim.setDuration(300);
            alphaAndScaleAnim.setInterpolator(new AccelerateInterpolator());

            AnimatorSet scaleAnim1 = new AnimatorSet();
            scaleAnim1.playTogether(
                ObjectAnimator.ofFloat(iconView, "scaleX", 1.05f, 0.98f),
                ObjectAnimator.ofFloat(iconView, "scaleY", 1.05f, 0.98f)
            );
            scaleAnim1.setDuration(30);
            scaleAnim1.setInterpolator(new AccelerateInterpolator());

            AnimatorSet scaleAnim2 = new AnimatorSet();
            scaleAnim2.playTogether(
                ObjectAnimator.ofFloat(iconView, "scaleX", 0.98f, 1.0f),
                ObjectAnimator.ofFloat(iconView, "scaleY", 0.98f, 1.0f)
            );
            scaleAnim2.setDuration(70);
            scaleAnim2.setInterpolator(new AccelerateInterpolator());

            AnimatorSet scaleAnim3 = new AnimatorSet();
            scaleAnim3.playTogether(
                ObjectAnimator.ofFloat(iconView, "scaleX", 1.0f, 1.0f),
                ObjectAnimator.ofFloat(iconView, "scaleY", 1.0f, 1.0f)
            );
            scaleAnim3.setDuration(1100);

            AnimatorSet fadeOutAnim = new AnimatorSet();
            fadeOutAnim.playTogether(ObjectAnimator.ofFloat(iconView, "alpha", 1,0));
            fadeOutAnim.setDuration(150);

            // One cycle lasts 500+100+300+30+70+1100+150 = 2250 ms: the icon stays invisible for
            // 600 ms, grows from 0.1 to 1.05 while fading in, dips to 0.98, settles at 1.0, holds
            // for 1100 ms and fades out.
            iconAnimator.playSequentially(alphaZeroAnim,alphaZeroAnim0,alphaAndScaleAnim,
                scaleAnim1,scaleAnim2,scaleAnim3,fadeOutAnim);
            iconAnimator.start();
            // restart when finished so the animation loops
            iconAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (iconAnimator != null) {
                        iconAnimator.start();
                    }
                }
            });
        }
    }

    /**
     * Run by the CallbackRunnable posted in runCallbackDelayed; with no RiskCountdownCallback set,
     * it does nothing.
     */
    @Override
    public void callback() {
        if (callback != null) {
            callback.onRiskState(refreshOnCallback);
        }
    }

    /**
     * Maps the boolean to the "1" or "0" string that the reports carry.
     */
    public void setFirstStart(boolean isFirstStart) {
        if (isFirstStart) {
            firstStartFlag = "1";
        } else {
            firstStartFlag = "0";
        }
    }

    /**
     * False keeps the dialog up on a touch outside or a cancel: only its buttons close it.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        mIsOutsideDismiss = autoDismiss;
    }

    public void setRefreshOnCallback(boolean refreshOnCallback) {
        this.refreshOnCallback = refreshOnCallback;
    }

    /**
     * Installs the shortcut with a Source tagged scene "dialog" plus the runtime.source system
     * property, then reports, stops the animation, dismisses, and schedules the risk callback.
     */
    public void installShortcut() {
        Source source = new Source();
        source.putExtra("scene", "dialog");
        source.putExtra("original", System.getProperty("runtime.source"));
        ShortcutUtils.installShortcut(mContext, gamePackage, source);

        Map<String, String> reportData = new HashMap<String, String>();
        reportData.put("package", gamePackage);
        // The source fields are only added when a start source exists, so without one the report
        // has just package and is_first_start.
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportData.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportData.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        reportData.put("is_first_start", firstStartFlag);
        GameReportHelper.reportSingle(mContext, "00070|068", reportData, false);
        stopIconAnimation();
        dismiss();
        runCallbackDelayed(200l);
    }

    public void skipShortcut() {
        Map<String, String> reportData = new HashMap<String, String>();
        reportData.put("package", gamePackage);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportData.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportData.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        reportData.put("is_first_start", firstStartFlag);
        GameReportHelper.reportSingle(mContext, "00071|068", reportData, false);
        stopIconAnimation();
        dismiss();
        runCallbackDelayed(200l);
    }

    /**
     * Uses the same event id as skipShortcut, so a cancel is recorded just like a skip.
     */
    public void reportDismissed() {
        Map<String, String> reportData = new HashMap<String, String>();
        reportData.put("package", gamePackage);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportData.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportData.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        reportData.put("is_first_start", firstStartFlag);
        GameReportHelper.reportSingle(mContext, "00071|068", reportData, false);
        stopIconAnimation();
        dismiss();
    }

    /**
     * Called from show() only after the base returned a dialog, so a failed show sends no exposure
     * report.
     */
    public void reportShown() {
        Map<String, String> reportData = new HashMap<String, String>();
        reportData.put("package", gamePackage);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportData.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportData.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        reportData.put("is_first_start", firstStartFlag);
        GameReportHelper.reportSingle(mContext, "00069|068", reportData, false);
    }

    /**
     * Posts to the main thread after the delay; install and skip both pass 200 ms.
     */
    private void runCallbackDelayed(long delay) {
        CallbackRunnable callbackRunnable = new CallbackRunnable(this);
        MainThread.postDelayed(callbackRunnable, delay);
    }

    private void stopIconAnimation() {
        AnimatorSet animator = iconAnimator;
        if (animator != null) {
            // The listeners are removed before cancel, because cancelling fires onAnimationEnd,
            // which would otherwise start the loop again.
            animator.removeAllListeners();
            animator.cancel();
        }
        // A fresh set is used so that a later startIconAnimation does not add its sequence to the
        // old set's children.
        iconAnimator = new AnimatorSet();
    }
}
