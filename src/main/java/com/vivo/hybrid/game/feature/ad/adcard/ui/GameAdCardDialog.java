/*
 * Shows a full-width tip at the top of the screen for the ad-free card, in one of three forms
 * fixed at construction: before, after or used. onInflate picks the layout and sets mView, which
 * initView then reads to bind text and icons from the card type and VIP level. setWindow sizes and
 * places the window. show checks the host activity, displays the tip, schedules a dismiss after 3
 * seconds and reports an exposure event. dismiss and dismissDlg cancel that scheduled dismiss, and
 * dismiss also marks the "GameAdCard" task complete in TaskQueue before closing.
 */
package com.vivo.hybrid.game.feature.ad.adcard.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameAdCardDialog extends AbstractGameCommonDialog {
    private static final String TAG = "GameAdCardDialog";
    /**
     * Card types: they choose the layout in onInflate, the views bound in initView and the event
     * id in reportAdCardTipShow.
     */
    public static final int AD_CARD_BEFORE = 1;
    public static final int AD_CARD_AFTER = 2;
    public static final int AD_CARD_USED = 3;

    /**
     * VIP levels compared with mVipType to pick the text and icon. AD_CARD_VIP_NO matches no
     * branch, so the layout's own icon stays.
     */
    public static final int AD_CARD_VIP_NO = 0;
    public static final int AD_CARD_VIP_USER_BUY = 1;
    public static final int AD_CARD_VIP_ANNUAL_CARD = 2;
    public static final int AD_CARD_VIP_8 = 3;


    private RelativeLayout mAdCardLayout;
    private ImageView mAdCardIcon;
    private TextView mAdCardText;
    private RelativeLayout mBeforeBtn;
    private int mAdCardType;
    private int mVipType;
    private boolean mIsSlideUp;
    private int mLastDownY;
    private int mLastY;

    /**
     * Extra pixels added below the card's bottom edge in isOutOfBounds: 27dp on a foldable device
     * in portrait, otherwise 0.
     */
    private int mNexFoldBar = 0;

    /**
     * Posted by show with a 3000 ms delay. dismiss and dismissDlg remove it so a dialog closed by
     * hand is not dismissed a second time.
     */
    private Runnable mAutoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    /**
     * Bound to the main looper so the auto-dismiss runnable runs on the UI thread, where dismiss
     * must be called.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public GameAdCardDialog(Activity activity, int adCardType, int vipType){
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameTopDialogAlphaStyle);
        this.mAdCardType = adCardType;
        this.mVipType = vipType;
        if (!GameRuntime.getInstance().isLand() && GameScreenUtils.isVivoFoldable()) {
            mNexFoldBar = DisplayUtil.dp2px(mActivity, 27.0F);
        }
    }

    @Override
    protected void initView() {
        mAdCardLayout = mView.findViewById(R.id.top_tips_bg_layout);
        // The before type binds only the text and the button. mAdCardIcon stays null, which is why
        // icon handling sits in the other branch.
        if (mAdCardType == AD_CARD_BEFORE) {
            mAdCardText = mView.findViewById(R.id.ad_card_before_text);
            mBeforeBtn = mView.findViewById(R.id.ad_card_before_btn);
            TextView ad_card_tv_confirm = mView.findViewById(R.id.tv_confirm);
            mBeforeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdTipBtnClick();
                }
            });
            PressEffectUtils.setPressEffect(mBeforeBtn, 2);
            FontSizeUtils.limitFontSize(mActivity, ad_card_tv_confirm, 6);
        } else if ((mAdCardType == AD_CARD_AFTER) || (mAdCardType == AD_CARD_USED)) {
            mAdCardIcon = mView.findViewById(R.id.ad_card_icon);
            mAdCardText = mView.findViewById(R.id.ad_card_text);
            if (mAdCardType == AD_CARD_USED) {
                // Used count is total minus remaining, clamped to at least 1. For example, total
                // 10 and remaining 7 give 3, shown as 3 of 10; remaining 10 gives 0, which becomes
                // 1.
                int total = GameAdCardManager.getInstance().getAdCardTotalTimes();
                int reward = GameAdCardManager.getInstance().getAdCardRewardTimes();
                int used = total - reward;
                if (used < 1) {
                    used = 1;
                }
                mAdCardText.setText(mActivity.getString(R.string.ad_card_used_text, used, total));
            } else if (mAdCardType == AD_CARD_AFTER) {
                // Only the annual and VIP 8 levels replace the text; the user-buy and none levels
                // keep the layout's default text.
                if (mVipType == AD_CARD_VIP_ANNUAL_CARD) {
                    mAdCardText.setText(R.string.ad_card_after_text_annual);
                } else if (mVipType == AD_CARD_VIP_8) {
                    mAdCardText.setText(R.string.ad_card_after_text_vip);
                }
            }
            if (mVipType == AD_CARD_VIP_ANNUAL_CARD) {
                mAdCardIcon.setImageResource(R.drawable.ad_card_vip_icon);
            } else if (mVipType == AD_CARD_VIP_8) {
                mAdCardIcon.setImageResource(R.drawable.ad_card_vip8_icon);
            } else if (mVipType == AD_CARD_VIP_USER_BUY){
                mAdCardIcon.setImageResource(R.drawable.ad_card_icon);
            }
        }
    }

    @Override
    protected void setWindow() {
        // Touches outside the window do not close the tip; it closes only by timeout, by the
        // button or by an explicit call.
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            // Layout first fills the screen, then the attributes below narrow the height to wrap
            // content, pinned to the top centre.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // On API 28 and later the window may draw into the short-edge display cutout, so the
            // tip can reach the top of the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(lp);
            getWindow().setWindowAnimations(R.style.GameTopDialogAlphaStyle);
            AbstractHybridFeature.setWindowAsSystemLevel(getWindow());
        }
    }

    @Override
    protected void onInflate() {
        // Any type that is not before or after, including unknown values, gets the used layout.
        if (mAdCardType ==AD_CARD_BEFORE) {
            mView = getLayoutInflater().inflate(R.layout.game_ad_card_before, null);
        } else if (mAdCardType == AD_CARD_AFTER) {
            mView = getLayoutInflater().inflate(R.layout.game_ad_card_after, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_ad_card_used, null);
        }
    }

    @Override
    public void show() {
        try {
            // These guards stop a second show from posting another auto-dismiss and sending a
            // duplicate report, and stop showing on a finishing activity or without a window.
            if (isShowing()) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            if (getWindow() == null) {
                return;
            }

            super.show();
            hideSystemUI(getWindow());
            mHandler.postDelayed(mAutoDismissRunnable, 3000);
            reportAdCardTipShow();
        } catch (Exception e) {
            LogUtils.logError(TAG, " show error ", e);
        }
    }

    /**
     * True when the touch is left or right of the card, or at or below its bottom plus
     * mNexFoldBar. Touches above the card count as inside. For example, with the card at y 0,
     * height 200 and bar 81, any y of 281 or more is outside.
     */
    private boolean isOutOfBounds(MotionEvent event) {
        int[] location = new int[2];
        mAdCardLayout.getLocationOnScreen(location);

        return ((event.getX() < location[0]) || (event.getX() > location[0] + mAdCardLayout.getWidth())
                || event.getY() >= (location[1] + mAdCardLayout.getHeight() + mNexFoldBar));
    }

    private void slideUpDismiss() {
        dismissDlg();
    }

    /**
     * When the activity is finishing this returns without cancelling callbacks or closing the
     * window.
     */
    public void dismissDlg() {
        if (isDestroyed()) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (isShowing()) {
            dismiss();
        }
    }

    private void handleAdTipBtnClick() {
        if (mAdCardType == AD_CARD_BEFORE) {
            // Opens the membership H5 page for mPkgName, reports the click, then closes the tip.
            GameStartHelper.startHybridH5(mActivity, "https://h5.member-portal.example/gamemember/adfree/index.html?hidetitle=1&sink=1&ignoreDark=1&showanim=1&source=1",
                    mPkgName, false, false);
            reportAdCardTipClick();
            dismissDlg();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Callbacks are cleared before the activity check, so the pending auto-dismiss is
            // dropped even when the activity is already gone.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (isDestroyed()) {
                return;
            }
            if (getWindow() == null) {
                return;
            }

            // Reached only with a live activity and a window, so the queue is told the tip is done
            // only when it is really closed here.
            TaskQueue.getInstance().complete("GameAdCard");
            super.dismiss();
        } catch (Exception e) {
            LogUtils.logError(TAG, " dismiss error ", e);
        }
    }

    private boolean isDestroyed() {
        // The null check comes first, so the finishing and destroyed checks never run on a null
        // activity.
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * The before type keeps the default event id. After adds memberType, and used adds total
     * count, remaining count and memberType. Source fields are added only when a start source is
     * known.
     */
    public void reportAdCardTipShow() {
        Map<String, String> reportData = new HashMap<>();
        reportData.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportData.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportData.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }

        String eventId = "00510|068";
        if (mAdCardType == AD_CARD_AFTER) {
            eventId = "00512|068";
            reportData.put("memberType", String.valueOf(mVipType));
        } else if (mAdCardType == AD_CARD_USED) {
            eventId = "00516|068";
            reportData.put("total_ad_cnt", String.valueOf(GameAdCardManager.getInstance().getAdCardTotalTimes()));
            reportData.put("remain_ad_cnt", String.valueOf(GameAdCardManager.getInstance().getAdCardRewardTimes()));
            reportData.put("memberType", String.valueOf(mVipType));
        }
        GameReportHelper.reportSingle(mActivity, eventId, reportData, false);
    }

    /**
     * Called only from the before-type button, after the H5 page is started and before the tip
     * closes.
     */
    public void reportAdCardTipClick() {
        Map<String, String> reportData = new HashMap<>();
        reportData.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportData.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportData.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        String eventId = "00511|068";
        GameReportHelper.reportSingle(mActivity, eventId, reportData, false);
    }
}
