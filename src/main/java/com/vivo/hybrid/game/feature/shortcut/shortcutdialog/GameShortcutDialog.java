/*
 * Shows a prompt offering to install a shortcut for the current game package, choosing a landscape
 * or portrait layout, and loops an entrance animation while it is open. initView fills in the
 * title, message and icon and wires the buttons. show starts the looping AnimatorSet held in
 * mAnimSet, and dismiss nulls and cancels it so the loop ends. Confirming builds a Source and asks
 * ShortcutUtils to install the shortcut, while the cancel button, the back key and dialog
 * cancellation each send the same trace report. Every exit path ends in dismiss.
 */
package com.vivo.hybrid.game.feature.shortcut.shortcutdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class GameShortcutDialog extends AbstractGameOsDialog {

    private static final String TAG = "GameShortcutDialog";

    private String mAppName;
    private String mExtraPlugin;
    private RelativeLayout mLayout;
    private RelativeLayout mLayoutIcon;
    private String mMessage;
    private boolean mIsExit = true;
    /**
     * Created once and reused. dismiss sets it to null, and both startAnim and the end listener
     * treat null as a stop signal, so after dismiss this instance never animates again.
     */
    private AnimatorSet mAnimSet = new AnimatorSet();

    @Override
    protected void onInflate() {
        // mIsLand comes from the superclass and picks the landscape layout. Both layouts must
        // define every id looked up in initView.
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_quit_shortcut_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_quit_shortcut_dialog, null);
        }
    }

    public GameShortcutDialog(Activity activity, String appId, String pkgName,
                              String appName, String pluginStr, Uri uriIcon, String message) {
        // pkgName goes to the superclass and is read back as mPkgName for the icon lookup, the
        // shortcut install and every report.
        super(activity, pkgName);

        mAppName = appName;
        mExtraPlugin = pluginStr;
        mMessage = message;
        mDialogTag = TAG;

        // Turns on the superclass pad scaling with a factor of 0.85.
        mAdaptPadScale = true;
        mPadScaleSize = 0.85F;
    }

    @Override
    protected void initView() {
        TextView titleView = (TextView) mView.findViewById(R.id.font_75s_title);
        TextView tipsView = (TextView) mView.findViewById(R.id.fs_quit_shortcut_message);
        GameOsButton confirmBtn = (GameOsButton) mView.findViewById(R.id.fs_quit_shortcut_confirm);
        GameOsButton cancelBtn = (GameOsButton) mView.findViewById(R.id.fs_quit_shortcut_cancel);
        SimpleDraweeView imageView = (SimpleDraweeView) mView.findViewById(R.id.fs_quit_shortcut_icon);

        confirmBtn.setText(mActivity.getString(R.string.shortcut_dlg_confirm_btn));
        cancelBtn.setText(mActivity.getString(R.string.shortcut_dlg_cancel_btn));

        mLayout = mView.findViewById(R.id.layout1);
        mLayoutIcon = mView.findViewById(R.id.layout);

        // Kept hidden until startAnim makes it visible and slides it up from 580 px below, so the
        // content does not appear in place before the animation. The null check allows a layout
        // without this id; startAnim then returns early.
        if (mLayout != null) {
            mLayout.setVisibility(View.INVISIBLE);
        }

        //适配大屏，不换行字体的最大值是4，大于4采取换行处理启动提示语
        if (GameScreenUtils.isLargeScreen(mActivity) && FontSizeUtils.getFontLevel(mActivity) >= 5) {
            FontSizeUtils.limitFontSize(mActivity, tipsView, 4);
        }

        // The app name goes through CommonHelper.truncate with a limit of 6 before it is formatted
        // into the title string.
        String appName = CommonHelper.truncate(mAppName, 6);
        titleView.setText(mActivity.getString(R.string.dlg_first_start_shortcut_title_name, appName));
        // A null or empty message falls back to the default shortcut text.
        if (TextUtils.isEmpty(mMessage)) {
            tipsView.setText(mActivity.getString(R.string.dlg_flash_screen_shortcut_message_name));
        } else {
            tipsView.setText(mMessage);
        }

        // The icon is read from this package's cache entry. Nothing is set when the cached uri or
        // the image view is null.
        CacheStorage cacheStorage = CacheStorage.getInstance(mActivity);
        Uri iconUri = cacheStorage.getCache(mPkgName).getIconUri();
        if (iconUri != null && imageView != null) {
            imageView.setImageURI(iconUri);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        // Runs when the dialog is cancelled through cancel(). The back key does not come here,
        // because onBackPressed is overridden below to call onBackPress.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clickMontagnard();
            }
        });

        setIsExit(true);
    }

    @Override
    public void show() {
        // super.show runs first so the dialog is showing before the animation starts and the
        // report is sent. Any exception from either is caught, so show itself does not throw from
        // them.
        super.show();
        try {
            startAnim();

            //上报
            GameRuntimeReportHelper.reportGameShortcutShow(mPkgName, mActivity, false);
        } catch (Exception e) {

        }


    }

    @Override
    public void dismiss() {
        if (mAnimSet != null) {
            // 先置空，避免 cancel 触发的 onAnimationEnd 重新启动动画
            AnimatorSet animSet = mAnimSet;
            mAnimSet = null;
            animSet.cancel();
        }
        // Every exit path calls this. A second call finds mAnimSet null and only reaches
        // super.dismiss.
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    public void setIsExit(boolean isExit) {
        mIsExit = isExit;
    }

    private void startAnim() {
        // isStarted stops a second show from chaining another sequence and another end listener
        // onto the shared set.
        if (mAnimSet == null || mAnimSet.isStarted()) {
            return;
        }
        if (mLayout == null || mLayoutIcon == null) {
            return;
        }
        mLayout.setVisibility(View.VISIBLE);
        // Timeline, played in order: a 500 ms slide of mLayout up from 580 px with the icon kept
        // transparent, a 100 ms hold, a 300 ms icon fade-in while scaling from 0.1 to 1.05, 30 ms
        // down to 0.98, 70 ms back to 1, a 1100 ms hold, a 150 ms fade-out of both layouts, and
        // 500 ms hidden. One cycle is 2750 ms.
        AnimatorSet set0 = new AnimatorSet();
        // Animators with equal end values, such as alpha 1 to 1 or 0 to 0, reset those properties
        // at the start of each cycle after set6 and set7 have left them at 0.
        set0.playTogether(ObjectAnimator.ofFloat(mLayout, "translationY", 580f, 0f),
                ObjectAnimator.ofFloat(mLayout, "alpha", 1f, 1f),
                ObjectAnimator.ofFloat(mLayoutIcon, "alpha", 0f, 0f));
        set0.setDuration(500);
        set0.setInterpolator(new PathInterpolator(0.82f, 0.22f, 0.49f, 0.84f));

        AnimatorSet set10 = new AnimatorSet();
        set10.playTogether(ObjectAnimator.ofFloat(mLayoutIcon, "alpha", 0f, 0f));
        set10.setDuration(100);

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(ObjectAnimator.ofFloat(mLayoutIcon, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(mLayoutIcon, "scaleX", 0.1f, 1.05f),
                ObjectAnimator.ofFloat(mLayoutIcon, "scaleY", 0.1f, 1.05f));
        set1.setDuration(300);
        set1.setInterpolator(new AccelerateInterpolator());

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(ObjectAnimator.ofFloat(mLayoutIcon, "scaleX", 1.05f, 0.98f),
                ObjectAnimator.ofFloat(mLayoutIcon, "scaleY", 1.05f, 0.98f));
        set2.setDuration(30);
        set2.setInterpolator(new AccelerateInterpolator());

        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(ObjectAnimator.ofFloat(mLayoutIcon, "scaleX", 0.98f, 1f),
                ObjectAnimator.ofFloat(mLayoutIcon, "scaleY", 0.98f, 1f));
        set3.setDuration(70);
        set3.setInterpolator(new AccelerateInterpolator());

        AnimatorSet set4 = new AnimatorSet();
        set4.playTogether(ObjectAnimator.ofFloat(mLayoutIcon, "scaleX", 1f, 1f),
                ObjectAnimator.ofFloat(mLayoutIcon, "scaleY", 1f, 1f));
        set4.setDuration(1100);

        AnimatorSet set6 = new AnimatorSet();
        set6.playTogether(ObjectAnimator.ofFloat(mLayout, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(mLayoutIcon, "alpha", 1f, 0f));
        set6.setDuration(150);

        AnimatorSet set7 = new AnimatorSet();
        set7.playTogether(ObjectAnimator.ofFloat(mLayout, "alpha", 0f, 0f));
        set7.setDuration(500);
        mAnimSet.playSequentially(set0, set10, set1, set2, set3, set4, set6, set7);
        mAnimSet.start();
        // The listener is added after start but still catches the end of the first run. Each end
        // restarts the whole sequence, so it loops until dismiss nulls mAnimSet.
        mAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimSet != null) {
                    mAnimSet.start();
                }
            }
        });
    }

    /**
     * Returns whatever ShortcutUtils.installShortcut reports. The click report and dismiss run
     * regardless of that result.
     */
    public boolean onConfirm() {
        boolean result = false;
        Source source = new Source();
        source.putExtra("scene", "dialog");
        // System.getProperty returns null when runtime.source is not set.
        source.putExtra("original", System.getProperty("runtime.source"));

        // The plugin extra is added only when the string given to the constructor is non-empty.
        if (!TextUtils.isEmpty(mExtraPlugin)) {
            source.putExtra("plugin", mExtraPlugin);
        }
        result = ShortcutUtils.installShortcut(mActivity, mPkgName, source);

        //单独上报 快应用取消确认
        GameRuntimeReportHelper.reportGameShortcutClick(mPkgName, mActivity, false);
        dismiss();

        return result;
    }

    /**
     * Cancel button path: sends the trace event with call_type 1 and the runtime's start source,
     * then dismisses. onBackPress and clickMontagnard send an identical report.
     */
    public void onCancel() {
        Map<String, String> valuemap = new HashMap<String, String>();
        valuemap.put("package", mPkgName);
        valuemap.put("call_type", "1");
        valuemap.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        valuemap.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        GameReportHelper.reportTrace(mActivity, 1,
                "017|003|01|068", valuemap, false);
        dismiss();
    }

    /**
     * The back key path, with the same report and dismiss as onCancel.
     */
    public void onBackPress() {
        Map<String, String> value = new HashMap<String, String>();
        value.put("package", mPkgName);
        value.put("call_type", "1");
        value.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        value.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        GameReportHelper.reportTrace(mActivity, 1, "017|003|01|068", value, false);
        dismiss();
    }

    /**
     * Reached through the dialog's cancel listener, with the same report and dismiss as onCancel.
     */
    public void clickMontagnard() {
        Map<String, String> value = new HashMap<String, String>();
        value.put("package", mPkgName);
        value.put("call_type", "1");
        value.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        value.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        GameReportHelper.reportTrace(mActivity, 1,
                "017|003|01|068", value, false);
        dismiss();
    }
}
