/*
 * Shows a full-width banner at the top of the screen after an ad privilege is turned on, and picks
 * its text and button action from the account's gold-coin state. initView derives mGameAccountType
 * from the bean, fills the texts, wires the button and posts mAutoDismissTask to fire after five
 * seconds. show registers mLifeCycle with GameRuntime and reports an exposure event, and dismiss
 * unregisters the listener. The button either starts a coin exchange through GameAdControlManager
 * or opens the mini-game center's welfare tab, then reports a click and closes. mGameAccountType
 * is shared by rendering, click handling and both reports.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.ui;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.shape.PressEffectUtils;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 特权广告开启后的提示弹窗
 */
public class GameAdPrivilegeTipDialog extends AbstractGameCommonDialog {
    private static final String TAG = "GameAdPrivilegeTipDialog";

    //自动消失时间
    public static final long DISMISS_DELAY_TIME = 5000;

    // 账号金币状态，默认为 3
    private int mGameAccountType = GAME_ACCOUNT_GOLD_TYPE_3;

    /**
     * 账号金币状态 1
     */
    public static final int GAME_ACCOUNT_GOLD_TYPE_1 = 1;

    /**
     * 账号金币状态 2
     */
    public static final int GAME_ACCOUNT_GOLD_TYPE_2 = 2;

    /**
     * 账号金币状态 3
     */
    public static final int GAME_ACCOUNT_GOLD_TYPE_3 = 3;

    private int mLastDownY;
    private int mLastY;
    private boolean mIsSlideUp;
    /**
     * Extra pixels added below the tip layout's bottom edge in isOutOfBounds; it stays 0 unless
     * the constructor finds portrait mode on a foldable device, where it becomes 27dp.
     */
    private int mNexFoldBar = 0;

    private View mAdTipBottomView;
    private View mAdTipTopView;
    private RelativeLayout mAdTipBtn;
    private TextView mAdTipBtnText;
    private LinearLayout mAdTipGoldLayout;
    private TextView mAdTipGold;
    private TextView mAdTipText;
    private RelativeLayout mAdTipLayout;

    /**
     * May be null; initGameAccountType then leaves the state at 3, and only states 1 and 2 read
     * the bean afterwards.
     */
    private GameAccountGoldBean mGameAccountGoldBean;

    public GameAdPrivilegeTipDialog(Activity activity,GameAccountGoldBean accountGoldBean) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameTopDialogAlphaStyle);
        mGameAccountGoldBean = accountGoldBean;
        if (!GameRuntime.getInstance().isLand() && GameScreenUtils.isVivoFoldable()) {
            mNexFoldBar = DisplayUtil.dp2px(mActivity, 27.0F);
        }
    }

    @Override
    protected void setWindow() {
        // Outside taps do not close the banner; it closes through the timer, the button or the
        // lifecycle stop callback.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // These attributes already carry the MATCH_PARENT size just set; the height is
            // narrowed to WRAP_CONTENT so the banner hugs the top edge.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // The short-edges cutout mode only exists from API 28, so older devices keep the
            // default cutout handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.GameTopDialogAlphaStyle);
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        }
    }

    @Override
    protected void onInflate() {
        // Inflated without a parent; mView must exist before initView and dismissDelay, which both
        // use it.
        mView = getLayoutInflater().inflate(R.layout.game_ad_privilege_tip, null);
    }

    @Override
    public void show() {
        LogUtils.logInfo(TAG, "show");
        super.show();
        GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        // reportTipShow reads mGameAccountType, so it sends whatever state has been set by this
        // point.
        reportTipShow();
        hideSystemUI(getWindow());
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        mAdTipLayout = mView.findViewById(R.id.top_tips_bg_layout);
        mAdTipText = mView.findViewById(R.id.ad_tip_text);
        mAdTipGold = mView.findViewById(R.id.ad_tip_gold_text);
        mAdTipBtn = mView.findViewById(R.id.ad_tip_btn);
        mAdTipBtnText = mView.findViewById(R.id.ad_tip_btn_text);
        mAdTipGoldLayout = mView.findViewById(R.id.ad_tip_gold_layout);
        mAdTipTopView = mView.findViewById(R.id.ad_tip_top);
        mAdTipBottomView = mView.findViewById(R.id.ad_tip_bottom);
        TextView tipIconGold = mView.findViewById(R.id.ad_gold_num);
        FontSizeUtils.limitFontSize(mActivity, mAdTipBtnText, 5);
        FontSizeUtils.limitFontSize(mActivity, tipIconGold, 6);
        FontSizeUtils.limitFontSize(mActivity, mAdTipGold, 6);

        //账号金币状态
        initGameAccountType();

        //占位的默认文本
        String tipText = getContext().getString(R.string.game_ad_privilege_tip);
        // Holds a string resource id rather than text; it and tipText keep the state 3 defaults
        // unless a branch below replaces them.
        int tip_btn_text = R.string.game_ad_privilege_tip_btn;

        // State 1 keeps the top and bottom views and shows the total coin count in the gold row.
        if(mGameAccountType == GAME_ACCOUNT_GOLD_TYPE_1){
            tipText = getContext().getString(R.string.game_ad_privilege_tip2);
            tip_btn_text = R.string.game_ad_privilege_tip_btn1;
            //有账号金币
            mAdTipGoldLayout.setVisibility(View.VISIBLE);
            mAdTipGold.setText(getContext().getString(R.string.game_ad_privilege_tip_gold_1,mGameAccountGoldBean.getTotalGoldCoins()));
        }else if(mGameAccountType == GAME_ACCOUNT_GOLD_TYPE_2){
            tip_btn_text = R.string.game_ad_privilege_tip_btn2;
            tipText = getContext().getString(R.string.game_ad_privilege_tip1,mGameAccountGoldBean.getReceiveGoldCoins());
            mAdTipTopView.setVisibility(View.GONE);
            mAdTipBottomView.setVisibility(View.GONE);
            //既有可领取金币，也有账号金币
            mAdTipGoldLayout.setVisibility(View.VISIBLE);
            mAdTipGold.setText(getContext().getString(R.string.game_ad_privilege_tip_gold_1,mGameAccountGoldBean.getTotalGoldCoins()));
        }
        // Parsed as HTML, so markup inside the tip strings is rendered rather than shown
        // literally.
        mAdTipText.setText(Html.fromHtml(tipText));
        mAdTipBtnText.setText(tip_btn_text);
        mAdTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdTipBtnClick();
            }
        });
        PressEffectUtils.setPressEffect(mAdTipBtn, 2);
        // 定时消失
        dismissDelay(DISMISS_DELAY_TIME);
        // Resets the window to full screen after the content is set, overriding the WRAP_CONTENT
        // height chosen in setWindow.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .MATCH_PARENT);
    }

    /**
     * 账号状态
     */
    private void initGameAccountType(){
        // Without a bean the state stays 3, the default welfare-tab variant.
        if(mGameAccountGoldBean == null){
            return;
        }
        // Strictly above 1000: type 1 with 1500 coins gives state 1, while type 1 with exactly
        // 1000 coins stays at 3.
        if (mGameAccountGoldBean.getAccountType() == GAME_ACCOUNT_GOLD_TYPE_1 && mGameAccountGoldBean.getTotalGoldCoins() > 1000) {
            mGameAccountType = GAME_ACCOUNT_GOLD_TYPE_1;
        }

        // Claimable and total coins are summed: type 2 with 400 claimable and 700 total (1100)
        // gives state 2, while 400 and 500 (900) stays at 3. Any other account type also stays at
        // 3.
        if (mGameAccountGoldBean.getAccountType() == GAME_ACCOUNT_GOLD_TYPE_2 && (mGameAccountGoldBean.getReceiveGoldCoins() + mGameAccountGoldBean.getTotalGoldCoins()) > 1000) {
            mGameAccountType = GAME_ACCOUNT_GOLD_TYPE_2;
        }
    }

    private void handleAdTipBtnClick(){
        // States 1 and 2 always have a non-null bean, because initGameAccountType only sets them
        // after its null check.
        if(mGameAccountType == GAME_ACCOUNT_GOLD_TYPE_1 || mGameAccountType == GAME_ACCOUNT_GOLD_TYPE_2){
            String taskids = mGameAccountGoldBean.getTaskIds();
            GameAdControlManager.getInstance().handleAdPrivilegeExchange(mActivity, taskids);
        }else{
            GameStartHelper.gotoMiniGameCenterTab(mActivity, "main", "com.vivo.hybrid", "ad_privilege_tip","welfare");
        }
        // The click is reported before closing; dismissDlg also cancels the pending auto-dismiss.
        reportTipBtnClick();
        dismissDlg();
    }

    private void reportTipShow() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("package", GameRuntime.getInstance().getAppId());
        if (null != (GameRuntime.getInstance().getStartSource())) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        // Shifts the state down by one, so states 1, 2 and 3 are reported as 0, 1 and 2.
        map.put("pop_type_1", String.valueOf(mGameAccountType -1));
        GameReportHelper.reportSingle(mActivity, "00292|068", map, false);
    }

    private void reportTipBtnClick() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("package", GameRuntime.getInstance().getAppId());
        if (null != (GameRuntime.getInstance().getStartSource())) {
            map.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            map.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        map.put("pop_type_1", String.valueOf(mGameAccountType -1));
        GameReportHelper.reportSingle(mActivity, "00293|068", map, false);
    }

    /**
     * 手动取消关闭弹窗
     */
    public void dismissDlg() {
        // With the activity null, finishing or destroyed, nothing is done, not even removing the
        // timer.
        if (isDestroyed()) {
            return;
        }
        if (null != mView) {
            // Removes the pending auto-dismiss so it cannot run again after a manual close.
            mView.removeCallbacks(mAutoDismissTask);
        }
        // The guard keeps a second dismiss call, from the timer or a click, from reaching dismiss
        // on a closed dialog.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the registration in show, so the stop callback does not outlive the dialog.
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
    }

    // 关闭
    private Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            // Runs through dismissDlg so the same activity checks apply when the timer fires.
            dismissDlg();
        }

    };

    // 关闭延时
    public void dismissDelay(long delayMillis) {
        // Posted on mView, so it needs onInflate to have run; the task is removed in dismissDlg.
        mView.postDelayed(mAutoDismissTask, delayMillis);
    }

    private boolean isDestroyed() {
        return (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed());
    }

    LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onStop() {
            super.onStop();
            try {
                // When the activity is finishing or destroyed the listener only unregisters
                // itself; otherwise dismiss closes the banner and unregisters it as well. Any
                // exception is logged and swallowed.
                if (mActivity == null || mActivity.isFinishing()) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    return;
                }
                if (mActivity.isDestroyed()) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    return;
                }
                dismiss();
            } catch (Exception e) {
                LogUtils.logError("AbstractGameQuitDialog", "close first start dialog error", e);
            }
        }
    };

    // 判断触摸点是否在提示区域之外
    private boolean isOutOfBounds(MotionEvent event) {
        // A touch is outside when its x lies left or right of the tip layout, or its y is at or
        // below the layout's bottom plus mNexFoldBar. Example: a layout at screen (0, 50), 200
        // tall, with no fold bar treats y = 250 as outside. Touches above the layout never count.
        int[] location = new int[2];
        mAdTipLayout.getLocationOnScreen(location);
        return event.getX() < location[0] || event.getX() > (mAdTipLayout.getWidth() + location[0]) || event
                .getY() >= (mAdTipLayout.getHeight() + location[1] + mNexFoldBar);
    }

    private void slideUpDismiss() {
        dismissDlg();
    }
}
