/*
 * Shows an ad-privilege tip as a dialog whose layout and behavior depend on an integer type. Types
 * 3 and 4 are bottom dialogs with two buttons, a login prompt and an app-guide prompt. They stay
 * open until a button is pressed or the host stops. Other types are full-screen overlays that take
 * no input and close after showTime seconds. show posts the auto-close task and registers the
 * lifecycle listener; dismiss cancels pending tasks, frees the "GameAdPrivilege" task-queue slot
 * and unregisters the listener. Clicks and closes are reported through GameReportHelper with the
 * game package and start source.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.privilege;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlMmkvStore;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.font.FontHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameAdPrivilegeDialog extends AbstractGameCommonDialog {

    /**
     * Chooses layout and behavior: 0–2 share the legal overlay, 3 is the login prompt, 4 the
     * probation guide, 5 the vip8 overlay.
     */
    private int mAdType;
    /**
     * Display time in seconds, used only by the auto-close overlay types.
     */
    private int mShowTime;
    private View mNegativeView;
    private View mPositiveView;
    private boolean mIsRortrait = true;
    private String TAG = "GameAdPrivilegeDialog";
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the dialog.
     */
    private Handler mHandler = new Handler();
    /**
     * Read only by the type-4 positive button; when it is empty, no page is opened.
     */
    private String mApkUrl;

    private final GameAdControlMmkvStore mmkvStore;
    private IRefreshCallBack mRefreshCallBack;

    public interface IRefreshCallBack {
        void refresh();
    }

    /**
     * On host stop, type 3 closes and asks the caller to refresh. Other types close only in
     * offscreen render mode and otherwise stay up.
     */
    LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onStop() {
            if (mAdType == 3) {
                dismiss();
                if (mRefreshCallBack != null) {
                    mRefreshCallBack.refresh();
                }
            } else if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                dismiss();
            }
        }
    };

    /**
     * Closes the dialog. For type 3 it also reports an automatic close (close_type "0") and stores
     * 3 via setAdPrivilegeTipsShow; for type 4 it reports an automatic guide close.
     */
    private Runnable mAutoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
            if (mAdType == 3) {
                handleLoginCloseEvent(true);
                mmkvStore.setAdPrivilegeTipsShow(mActivity, 3);
            } else if(mAdType == 4){
                handleGuideCloseEvent(true);
            }
        }
    };

    /**
     * Types 3 and 4 get the bottom dialog style and all others the top alpha style. If reading the
     * orientation throws, mIsRortrait keeps its default of true.
     */
    public GameAdPrivilegeDialog(Activity activity, int type, int showTime, String apkUrl) {
        super(activity, GameRuntime.getInstance().getAppId(),
                (type == 3) || (type == 4) ? R.style.GameBottomDialogStyle : R.style.GameTopDialogAlphaStyle);
        mAdType = type;
        mShowTime = showTime;
        mActivity = activity;
        mApkUrl = apkUrl;
        mmkvStore = GameAdControlMmkvStore.getInstance();
        try {
            mIsRortrait = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            LogUtils.logError(TAG, "get orientation error", e);
        }
    }

    @Override
    protected void initView() {
        // The back key cannot close any type; only the overlay types are stretched to fill the
        // screen.
        setCancelable(false);
        if ((mAdType != 3 && mAdType != 4)) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void setWindow() {
        // The two button dialogs use the base window setup unchanged; everything below applies
        // only to the overlay types.
        if (mAdType == 3 || mAdType == 4) {
            super.setWindow();
            return;
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (null != window) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.TOP | Gravity.CENTER;
            // From Android P on, lets the overlay draw into the display-cutout area on the short
            // edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Assigns rather than adds flags, replacing any earlier ones. The window takes neither
            // focus nor touches, so input reaches the game beneath, and it may extend past the
            // screen bounds.
            attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            getWindow().setAttributes(attributes);
            // setFitInsetsTypes exists only from Android R, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setWindowAttr();
            }
            getWindow().setWindowAnimations(R.style.GameTopDialogAlphaStyle);
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        }
    }

    /**
     * 窗口布局不为状态栏预留空间
     */
    private void setWindowAttr() {
        // Clears only the status-bar bit and keeps the rest of the mask; for example,
        // statusBars|navigationBars becomes navigationBars alone.
        getWindow().getAttributes().setFitInsetsTypes(getWindow().getAttributes().getFitInsetsTypes() &
                ~WindowInsets.Type.statusBars());
    }

    @Override
    protected void onInflate() {
        // Sets mView and, for the button types, the two button views. A type outside 0–5 inflates
        // nothing.
        switch (mAdType) {
            case 0:
            case 1:
            case 2:
                mView = getLayoutInflater().inflate(R.layout.game_ad_privilege_legal, null);
                // Type 1 text goes through Html.fromHtml so markup in the string renders; type 0
                // keeps the layout's own text.
                if (mAdType == 1) {
                    ((TextView) mView.findViewById(R.id.tv_ad_privilege_content)).setText((Html.fromHtml(getContext().getString(R.string.ad_privilege_tips_one_day))));
                    ((TextView) mView.findViewById(R.id.tv_ad_privilege_content_1)).setText((getContext().getString(R.string.ad_privilege_tips_one_day_1)));
                } else if (mAdType == 2) {
                    ((TextView) mView.findViewById(R.id.tv_ad_privilege_content)).setText((getContext().getString(R.string.ad_privilege_tips_content_over)));
                    ((TextView) mView.findViewById(R.id.tv_ad_privilege_content_1)).setText((getContext().getString(R.string.ad_privilege_tips_content_over_1)));
                }
                break;
            case 3: {
                // mIsLand comes from the base dialog and picks the landscape layout.
                if (mIsLand) {
                    mView = getLayoutInflater().inflate(R.layout.game_ad_privilege_login_out_land, null);
                } else {
                    mView = getLayoutInflater().inflate(R.layout.game_ad_privilege_login_out, null);
                }
                mNegativeView = mView.findViewById(R.id.tv_ad_privilege_negative);
                mPositiveView = mView.findViewById(R.id.tv_ad_privilege_positive);
                ((TextView) mView.findViewById(R.id.font_75s_title)).setText(R.string.ad_privilege_tips_header);
                ((TextView) mView.findViewById(R.id.tv_content)).setText((Html.fromHtml(getContext().getString(R.string.ad_privilege_tips_login_out))));

                // A manual close reports close_type "1" and, like the automatic close, stores 3
                // via setAdPrivilegeTipsShow.
                mNegativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        handleLoginCloseEvent(false);
                        mmkvStore.setAdPrivilegeTipsShow(mActivity, 3);
                    }
                });
                // Opens the account page and reports the click without closing the dialog. The
                // dialog closes later through the lifecycle listener when the host stops.
                mPositiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameAccountManager.toVivoAccount(mActivity);
                        Source source = GameRuntime.getInstance().getStartSource();
                        Map<String, String> params = new HashMap<>();
                        params.put("package", GameRuntime.getInstance().getAppId());
                        // A missing start source is reported as empty strings, not omitted.
                        params.put("source_pkg", source != null ? source.getPackageName() : "");
                        params.put("source_type", source != null ? source.getType() : "");
                        GameReportHelper.reportSingle(getContext(), "00226|068", params, false);
                    }
                });
                break;
            }
            case 4: {
                if (mIsLand) {
                    mView = getLayoutInflater().inflate(R.layout.game_ad_privilege_probation_land, null);
                } else {
                    mView = getLayoutInflater().inflate(R.layout.game_ad_privilege_probation, null);
                }
                mNegativeView = mView.findViewById(R.id.tv_ad_privilege_negative);
                mPositiveView = mView.findViewById(R.id.tv_ad_privilege_positive);
                ((TextView) mView.findViewById(R.id.font_75s_title)).setText(R.string.ad_privilege_tips_header);
                ((TextView) mView.findViewById(R.id.tv_content)).setText((Html.fromHtml(getContext().getString(R.string.ad_privilege_tips_probation))));
                mNegativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        handleGuideCloseEvent(false);
                    }
                });
                // Dismisses first, which frees the task-queue slot. It opens the game-center link
                // and refreshes only when mApkUrl is non-empty, but reports the click either way.
                mPositiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (!TextUtils.isEmpty(mApkUrl)) {
                            GameStartHelper.gotoApkGameCenterUri(mActivity, mApkUrl);
                            if (mRefreshCallBack != null) {
                                mRefreshCallBack.refresh();
                            }
                        }
                        Source source = GameRuntime.getInstance().getStartSource();
                        Map<String, String> params = new HashMap<>();
                        params.put("package", GameRuntime.getInstance().getAppId());
                        params.put("source_pkg", source != null ? source.getPackageName() : "");
                        params.put("source_type", source != null ? source.getType() : "");
                        GameReportHelper.reportSingle(getContext(), "00229|068", params, false);
                    }
                });
                break;
            }
            case 5: {
                mView = getLayoutInflater().inflate(R.layout.game_ad_privilege_vip8, null);
                TextView contentTV = mView.findViewById(R.id.tv_vip8_content);
                // Applies FontHelper's typeface setting to the vip8 content text.
                FontHelper.applyTypeface(contentTV, 50);
                break;
            }
        }
    }

    /**
     * Reports the login-prompt close: close_type "0" when closed automatically, "1" when closed by
     * the button.
     */
    private void handleLoginCloseEvent(boolean isAutoClick) {
        Source source = GameRuntime.getInstance().getStartSource();
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("source_pkg", source != null ? source.getPackageName() : "");
        params.put("source_type", source != null ? source.getType() : "");
        params.put("close_type", isAutoClick ? "0" : "1");
        GameReportHelper.reportSingle(getContext(), "00225|068", params, false);
    }

    /**
     * Same report shape as the login close, sent under the guide-close event id.
     */
    private void handleGuideCloseEvent(boolean isAutoClick) {
        Source source = GameRuntime.getInstance().getStartSource();
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("source_pkg", source != null ? source.getPackageName() : "");
        params.put("source_type", source != null ? source.getType() : "");
        params.put("close_type", isAutoClick ? "0" : "1");
        GameReportHelper.reportSingle(getContext(), "00228|068", params, false);
    }

    /**
     * Does nothing if the dialog is already showing, the activity is finishing or destroyed, or
     * there is no window. Exceptions are logged, not thrown.
     */
    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            if (null == getWindow()) {
                return;
            }
            super.show();
            // Runs after super.show, once the window is attached.
            hideSystemUI(getWindow());
            if (mAdType != 3 && mAdType != 4) {
                // Converts seconds to milliseconds; for example, a showTime of 3 closes the
                // overlay after 3000 ms. The button types never auto-close.
                mHandler.postDelayed(mAutoDismissRunnable, mShowTime * 1000);
            }
            // Paired with the removal in dismiss, so the listener is registered only while the
            // dialog may be showing.
            GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        } catch (Exception e) {
            LogUtils.logError(TAG, " show error ", e);
        }
    }

    /**
     * Every step before the activity check runs even when the activity is gone, so the queue slot
     * and listener are always released. Exceptions are logged.
     */
    @Override
    public void dismiss() {
        try {
            if (mHandler != null) {
                // The null token removes every pending callback, including the auto-close task, so
                // it cannot fire after a manual close.
                mHandler.removeCallbacksAndMessages(null);
            }
            // Releases the "GameAdPrivilege" slot in the shared task queue so the next queued task
            // can run. This also runs if the activity or window is already gone.
            TaskQueue.getInstance().complete("GameAdPrivilege");
            GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
            // If the activity is gone, super.dismiss is called only when the dialog is still
            // showing.
            if (isDestroyed()) {
                if (isShowing()) {
                    super.dismiss();
                }
                return;
            }
            if (null == getWindow()) {
                return;
            }
            super.dismiss();
        } catch (Exception e) {
            LogUtils.logError(TAG, " dismiss error ", e);
        }
    }

    /**
     * A null activity counts as destroyed, so show refuses to open and dismiss skips the normal
     * path.
     */
    private boolean isDestroyed() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * Used on host stop for type 3 and after the type-4 link opens; null is allowed because each
     * use checks it first.
     */
    public void setRefreshCallBack(IRefreshCallBack callBack) {
        mRefreshCallBack = callBack;
    }
}
