/*
 * Gives game dialogs shared gating, window layout, view styling and lifecycle hooks, working on
 * them through IGameCommonDialog. A dialog typically calls initLifeCircle, canShow and
 * handleBeforeShow before showing, then handleAfterShow, with adaptSelfView styling its content
 * view, and handleDismiss when closing. handleAfterShow registers the lifecycle listener and the
 * configuration callback and records the night-mode bits. The callback later compares against
 * those bits to dismiss the dialog. handleDismiss removes both registrations, so one adapter pairs
 * each show with one dismiss.
 */
package com.vivo.hybrid.game.runtime.dialog.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.DialogSettings;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.manager.DialogOnlyManager;
import com.vivo.hybrid.game.runtime.dialog.manager.GameDialogRegisterManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.runtime.IConfigChangeCallBack;
import com.vivo.hybrid.game.runtime.hapjs.runtime.RuntimeActivity;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.font.FontUtils;
import com.vivo.hybrid.game.view.os.GameOsScrollView;
import com.vivo.springkit.nestedScroll.SpringEffectHelper;

public class GameDialogCommonAdapter {
    private static final String TAG = "GameDialogCommonAdapter";
    private final IGameCommonDialog mCommonDialog;
    /**
     * Holds pixels, not dp: getDimension returns a pixel float and the constructor's cast drops
     * the fraction.
     */
    public int mBottomDp = 0;
    public int mScrollOffset = 0;
    private LifecycleListener mLifecycleListener;
    public static final String ADAPTER_SCROLL_BAR_BOTTOM = "adapter_scroll_bar_bottom";
    public static final String ADAPTER_SCROLL_BAR_TOP_BOTTOM = "adapter_scroll_bar_top_bottom";
    /**
     * Night-mode bits saved in handleAfterShow; the configuration callback compares new bits
     * against this value.
     */
    private int initNightMode;
    private final Context mContext;
    /**
     * Guards handleAfterShow so the lifecycle listener is added to the runtime at most once per
     * adapter.
     */
    private boolean mHasAddListener;
    private IConfigChangeCallBack mConfigChangeCallBack;
    /**
     * Activity the configuration callback was registered with, kept so handleAfterShow can
     * register it again and handleDismiss can unregister it.
     */
    private RuntimeActivity mConfigChangeActivity;

    public GameDialogCommonAdapter(Context context, IGameCommonDialog dialog) {
        mContext = context;
        mCommonDialog = dialog;
        mBottomDp = (int) context.getResources().getDimension(R.dimen.dp_33);
        mScrollOffset = (int)context.getResources().getDimension(R.dimen.dp_28);
    }

    /**
     * Only builds the listener; it reaches the runtime on the next handleAfterShow. handleDismiss
     * nulls it, so the next show needs another call here.
     */
    public void initLifeCircle() {
        if (mLifecycleListener == null) {
            mLifecycleListener = new LifecycleListener() {
                @Override
                public void onStop() {
                    super.onStop();
                    // On stop, the dialog decides through handleOnStop whether to close; onDestroy
                    // below always tries.
                    if (mCommonDialog.handleOnStop()) {
                        handleLifeCircle();
                    }
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    handleLifeCircle();
                }
            };
        }
    }

    /**
     * Any exception while closing is logged and swallowed, so lifecycle callbacks never throw from
     * here.
     */
    private void handleLifeCircle() {
        try {
            if (!isActivityValid()) {
                return;
            }
            if (mCommonDialog.getDialog() == null) {
                return;
            }
            // In game card or offscreen render mode, dismiss is called even when isShowing would
            // report false.
            if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
                mCommonDialog.getDialog().dismiss();
            }
            if (mCommonDialog.getDialog().isShowing()) {
                mCommonDialog.getDialog().dismiss();
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "onDestroy close dialog error", e);
        }
    }

    /**
     * Returns false for a finishing or destroyed activity or a finishing runtime. A tag equal to
     * the dialog's own tag skips DialogOnlyManager and returns true; TextUtils.equals also treats
     * two nulls as equal. Any other tag defers to the manager.
     */
    public boolean canShow(String tag) {
        if (!isActivityValid()) {
            return false;
        }
        if (GameRuntime.getInstance().isFinishing() ) {
            return false;
        }
        if (!TextUtils.equals(mCommonDialog.getDialogTag(), tag) && !DialogOnlyManager.getInstance().canShowDialog(mCommonDialog)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A fold device in pad mode wins over isFullScreen: the window becomes wrap-content, centered,
     * and nothing else runs. Otherwise only a full-screen dialog outside the large-screen Android
     * 14 case is changed.
     */
    public void setWindow(boolean isFullScreen, Window window) {
        Activity mActivity = GameRuntime.getInstance().getOriginActivity();
        if (mActivity != null && GameScreenUtils.isFoldDevicePadMode(mActivity)) {
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
            return;
        }
        if (isFullScreen) {
            if (window != null && !GameScreenUtils.isLargeScreenOnAndroid14(mContext)) {
                // Clearing the decor padding lets the full-height, bottom-anchored window reach
                // the screen edges.
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Caps the VAlertDialog fillet level at 2 before showing; other dialog types are left as they
     * are.
     */
    public void handleBeforeShow() {
        if (mCommonDialog.getDialog()!= null) {
            if (mCommonDialog.getDialog() instanceof VAlertDialog) {
                ((VAlertDialog) mCommonDialog.getDialog()).setMaxFilletLevel(2);
            }
        }
    }

    public void handleAfterShow(boolean isReport) {
        // Set only once adaptSelfView has run on a RuntimeActivity, so this registers the same
        // callback instance again.
        if (mConfigChangeActivity != null) {
            mConfigChangeActivity.registerConfigChangeCallBack(mConfigChangeCallBack);
        }
        if (!mHasAddListener && mLifecycleListener != null) {
            mHasAddListener = true;
            GameRuntime.getInstance().addLifecycleListener(mLifecycleListener);
        }
        // Real-name dialogs can be closed by neither outside touches nor cancel, and are
        // registered with GameDialogRegisterManager until handleDismiss.
        if (mCommonDialog.isRealName()) {
            mCommonDialog.getDialog().setCanceledOnTouchOutside(false);
            mCommonDialog.getDialog().setCancelable(false);
            GameDialogRegisterManager.getInstance().registerDialog(mCommonDialog.getDialog());
        }
        if (mCommonDialog.getDialog() != null) {
            if (mCommonDialog.getDialog() instanceof VAlertDialog) {
                // The positive button gets a fixed text and stroke color with follow color turned
                // off; nothing changes when the button is missing.
                if (((VAlertDialog) mCommonDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    ((VAlertDialog) mCommonDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.text_color_FBC200));
                    ((VAlertDialog) mCommonDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setStrokeColor(mContext.getResources().getColor(R.color.text_color_FBC200));
                    ((VAlertDialog) mCommonDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setFollowColor(false);
                }
            }
        }
        // Taken after the dialog is shown. Until then initNightMode is 0, which matches only
        // UI_MODE_NIGHT_UNDEFINED, so an earlier configuration callback would see a change.
        initNightMode = getNightMode(mContext);
        // Unless isReport is true, the VAlertDialog top scroll view is locked so it cannot scroll.
        if (!isReport && mCommonDialog.getDialog() != null) {
            if (mCommonDialog.getDialog() instanceof VAlertDialog && ((VAlertDialog) mCommonDialog.getDialog()).getTopScrollView() != null) {
                ((VAlertDialog) mCommonDialog.getDialog()).getTopScrollView().setScrollable(false);
            }
        }
    }

    /**
     * Masks uiMode down to the night bits, so changes to the other uiMode bits, such as the UI
     * mode type, do not register as a night-mode change.
     */
    public static int getNightMode(Context context) {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

    }

    public void handleDismiss(String tag) {
        // Mirrors canShow: only dialogs shown under a foreign tag went through DialogOnlyManager,
        // so only they report the dismiss to it.
        if (!TextUtils.equals(mCommonDialog.getDialogTag(), tag)) {
            DialogOnlyManager.getInstance().dismissDialogEvent(mCommonDialog);
        }
        if (mConfigChangeActivity != null) {
            mConfigChangeActivity.unregisterConfigChangeCallBack(mConfigChangeCallBack);
        }
        if (mLifecycleListener != null) {
            GameRuntime.getInstance().removeLifecycleListener(mLifecycleListener);
            // Nulling the listener keeps a later handleAfterShow from adding the old instance
            // again.
            mLifecycleListener = null;
        }
        if (mCommonDialog.isRealName()) {
            GameDialogRegisterManager.getInstance().unRegisterDialog(mCommonDialog.getDialog());
        }
    }

    /**
     * Steps run in order inside one try, so an exception in any step skips all later ones and is
     * logged without the exception.
     */
    public void adaptSelfView(View mView, Activity mActivity, String tag) {
         try {
             adaptScrollviewLine(mView, mActivity);
             adaptTextSizeChange(mView, mActivity);
             adaptSilkySlide(mView, tag);
             adaptTopViewShadow(mView, mActivity);
             adaptViewBgCorners(mView, mActivity);
             adaptNightMode(mActivity);
             adaptPadScale(mView);
         } catch (Exception e) {
             LogUtils.logError(TAG, "adaptSelfView failed");
         }
    }

    private void adaptNightMode(Activity mActivity) {
        // One callback per adapter, registered while the dialog is shown and removed on dismiss. A
        // night-mode flip after show dismisses the dialog instead of restyling it.
        if (mActivity instanceof RuntimeActivity) {
            // One instance is reused so the register and unregister calls always pass the same
            // object.
            if (mConfigChangeCallBack == null) {
                mConfigChangeCallBack = new IConfigChangeCallBack() {
                    @Override
                    public void callBack(Configuration configuration) {
                        if(initNightMode != getNightMode(mContext)) {
                            mCommonDialog.handleDialogDismiss();
                        }
                    }
                };
            }
            mConfigChangeActivity = (RuntimeActivity) mActivity;
            mConfigChangeActivity.registerConfigChangeCallBack(mConfigChangeCallBack);
        }
    }

    /**
     * Scales both axes by the dialog's factor, only on pads and only when the dialog opts in.
     */
    private void adaptPadScale(View mView) {
        if (mView != null && GameScreenUtils.isVivoPad()) {
            if (mCommonDialog.adaptPadScale()) {
                mView.setScaleX(mCommonDialog.getPadScaleSize());
                mView.setScaleY(mCommonDialog.getPadScaleSize());
            }
        }
    }

    private void adaptScrollviewLine(View mView, Activity mActivity) {
        if (mView == null || mView.findViewById(R.id.dl_scrollview) == null || mView.findViewById(R.id.ll_scroll_content) == null) {
            return;
        }
        final ScrollView scrollView = mView.findViewById(R.id.dl_scrollview);
        final ViewGroup content = mView.findViewById(R.id.ll_scroll_content);
        // Posting defers the check until after layout, when the measured heights are valid; read
        // synchronously, both could still be 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The divider is shown only when content overflows the scroll view and is never
                // hidden again here.
                if(content.getMeasuredHeight() > scrollView.getMeasuredHeight()) {
                    View lineView = mView.findViewById(R.id.fl_scroll_divider);
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void adaptViewBgCorners(View mView, Activity mActivity) {
        int filletLevel = ThemeIconUtils.getSystemFilletLevel();
        // Fillet levels -1 and 1 keep the drawable's own radius; any other level scales the dp_17
        // radius through scaleByMode.
        if (filletLevel != -1 && filletLevel != 1) {
            View mTipsTopView = mView.findViewById(R.id.top_tips_bg_layout);
            if (mTipsTopView != null) {
                Drawable background = mTipsTopView.getBackground();
                // Only a GradientDrawable background supports setCornerRadius, so other background
                // types are skipped.
                if (background instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) background;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        float orignCornerRadius = mActivity.getResources().getDimension(R.dimen.dp_17);
                        if (orignCornerRadius <= 0) {
                            return;
                        }
                        float radius = GameScreenUtils.scaleByMode(filletLevel, orignCornerRadius);
                        gradientDrawable.setCornerRadius(radius);
                        mTipsTopView.setBackground(gradientDrawable);
                    }
                }
            }
        }
    }

    private void adaptTopViewShadow(View mView, Activity mActivity) {
        // setOutlineSpotShadowColor exists from API 28, hence the P check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View view = mView.findViewById(R.id.top_tips_bg_layout);
            if (view != null) {
                view.setOutlineSpotShadowColor(mActivity.getResources().getColor(R.color.text_color_50000000, null));
            }
        }
    }

    /**
     * 7.5专用字体 设置 font_75s_title:标题
     */
    protected void adaptTextSizeChange(View mView, Activity mActivity) {
        // Applies the title typeface only when the font_75s_title view is a TextView.
        if (mView != null) {
            if (mView.findViewById(R.id.font_75s_title) != null) {
                if (mView.findViewById(R.id.font_75s_title) instanceof  TextView) {
                    FontUtils.applyTitleTypeface((TextView) mView.findViewById(R.id.font_75s_title));
                }
            }
        }
    }

    /**
     * The scroll bar inset depends on the dialog's own tag, not the tag argument. In landscape,
     * ADAPTER_SCROLL_BAR_BOTTOM pads only the bottom, ADAPTER_SCROLL_BAR_TOP_BOTTOM pads both
     * ends, and any other tag pads only the top. For an inset of 12 that gives (0,12), (12,12) and
     * (12,0).
     */
    protected void adaptSilkySlide(View mView, String tag) {
        if (mView != null && mView.findViewById(R.id.dl_scrollview) != null) {
            ScrollView scrollView = mView.findViewById(R.id.dl_scrollview);
            // Over-scroll must stay enabled so the spring effect set next has an over-scroll to
            // animate.
            scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_ALWAYS);
            SpringEffectHelper.setSpringEffect(mContext, scrollView, true);
        }
        if (mView != null && mView.findViewById(R.id.dl_scrollview) != null) {
            View bodyAdapterScrollView = mView.findViewById(R.id.dl_scrollview);
            if (bodyAdapterScrollView instanceof GameOsScrollView) {
                GameOsScrollView osScrollView = (GameOsScrollView) bodyAdapterScrollView;
                osScrollView.setScrollBarEnabled(true);
                if (GameRuntime.getInstance().isLand()) {
                    int vigourScrollBarSize = DialogSettings.getScrollBarInset(mContext, GameScreenUtils.getCappedCount());
                    int topOffset = 0;
                    int bottomOffset = 0;
                    String dialogTag = mCommonDialog.getDialogTag();
                    if (TextUtils.equals(ADAPTER_SCROLL_BAR_BOTTOM, dialogTag)) {
                        bottomOffset = vigourScrollBarSize;
                    } else if (TextUtils.equals(ADAPTER_SCROLL_BAR_TOP_BOTTOM, dialogTag)) {
                        topOffset = vigourScrollBarSize;
                        bottomOffset = vigourScrollBarSize;
                    } else {
                        topOffset = vigourScrollBarSize;
                    }
                    osScrollView.setScrollbarPadding(topOffset, bottomOffset);
                }
            }
        }
    }

    /**
     * 选中框点击背景
     */
    public void setCheckboxClickAnimate(CheckBox checkBox) {
        // Replaces any earlier checked-change listener on this CheckBox. Each toggle loads a fresh
        // drawable, so animations never share state, and the cast expects an
        // AnimatedVectorDrawable.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnimatedVectorDrawable checkBoxAnim;
                if (isChecked) {
                    checkBoxAnim = (AnimatedVectorDrawable) mContext.getDrawable(R.drawable.vigour_btn_check_light_anim_on);
                    checkBox.setBackgroundDrawable(checkBoxAnim);
                    checkBoxAnim.start();
                } else {
                    checkBoxAnim = (AnimatedVectorDrawable) mContext.getDrawable(R.drawable.vigour_btn_check_light_anim_off);
                    checkBox.setBackgroundDrawable(checkBoxAnim);
                    checkBoxAnim.start();
                }
            }
        });
    }

    /**
     * A null context is invalid, a non-Activity context always counts as valid, and an Activity is
     * valid only while neither finishing nor destroyed.
     */
    public boolean isActivityValid() {
        if (mContext == null) {
            return false;
        }
        if (mContext instanceof Activity) {
            Activity mActivity = ((Activity) mContext);
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Failures are printed and swallowed, so the dialog still shows with the system bars visible.
     */
    protected void hideSystemUI(Window window) {
        try {
            NagigationHideUtil.hideSystemUINavigation(window);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
