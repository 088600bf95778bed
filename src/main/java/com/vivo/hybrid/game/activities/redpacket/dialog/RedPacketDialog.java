/*
 * Builds and shows a transparent red-packet prompt in one of three variants chosen by dialogType.
 * The constructor takes the remote image, close-icon URL and text colour from the shared
 * RedPacketState, and picks a local placeholder drawable. onInflate chooses a landscape or
 * portrait layout into mView, which initView then reads to fill the views and wire the two shared
 * click listeners. show sends an exposure report before displaying. The listeners report each
 * click; the confirm listener also asks RedPacketManager to jump to the game before dismissing.
 */
package com.vivo.hybrid.game.activities.redpacket.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.activities.redpacket.data.RedPacketState;
import com.vivo.hybrid.game.feature.shortcut.shortcutdialog.NagigationHideUtil;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.font.FontHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

public class RedPacketDialog extends AbstractGameCommonDialog {

    private Activity activity;
    /**
     * Values other than 1 to 3 keep the empty image URL and the main tips placeholder, leave the
     * close icon and every button hidden, and report exposure with an empty event id.
     */
    private int dialogType;  //1 首次进入 2 已赚取提醒 3.可提现提醒
    /**
     * These empty defaults remain when RedPacketManager has no state; an empty textColor later
     * makes Color.parseColor throw inside initView's try block.
     */
    private String imageUrl = "";
    private String closeUrl = "";
    private String textColor = "";
    private String amount;
    private String orientation;

    /**
     * Local drawable shown by Glide while imageUrl is loading; it defaults to the main tips image.
     */
    private int tipsResId = R.drawable.game_redpacket_dialog_tips_main;

    public RedPacketDialog(Activity activity, int dialogType, String amount, String orientation, String theme) {
        super(activity, theme, R.style.GameCenterDialogAlphaStyle);
        mDialogTag = "RedPacketDialog";
        this.activity = activity;
        this.dialogType = dialogType;
        this.amount = amount;
        this.orientation = orientation;

        // The close URL and text colour are read for every type, while the image URL depends on
        // dialogType.
        RedPacketState redPacketState = RedPacketManager.getInstance().getState();
        if (redPacketState != null) {
            switch (dialogType) {
                case 1:
                    imageUrl = redPacketState.getDialogFirstUrl();
                    break;
                case 2:
                    imageUrl = redPacketState.getDialogEarnedUrl();
                    break;
                case 3:
                    imageUrl = redPacketState.getDialogFinalUrl();
                    break;
            }
            closeUrl = redPacketState.getBtnCloseUrl();
            textColor = redPacketState.getTextColor();
        }

        // The placeholder is chosen apart from the state check, so it is still set when getState
        // returns null.
        switch (dialogType) {
            case 1:
                tipsResId = R.drawable.game_redpacket_dialog_tips_main;
                break;
            case 2:
                tipsResId = R.drawable.game_redpacket_dialog_tips_earned;
                break;
            case 3:
                tipsResId = R.drawable.game_redpacket_dialog_tips_final;
                break;
        }
    }

    @Override
    protected void setWindow() {
        // Without a window there is nothing to configure.
        if (getWindow() == null) {
            return;
        }
        // Hides the system UI again on every visibility change, so bars the user reveals are put
        // away while the dialog is up.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                NagigationHideUtil.hideSystemUI(getWindow());
            }
        });

        setCanceledOnTouchOutside(false);
        // The window is first made to fill the screen with no padding, and is then set to wrap
        // content and centred; the later setAttributes call carries the values that apply.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // The short-edges cutout mode exists only from API 28, and lets the window extend into a
        // display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setWindowAnimations(R.style.GameCenterDialogAlphaStyle);
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void initView() {
        ImageView ivRedPacketMain = mView.findViewById(R.id.iv_red_packet_main);
        // skipMemoryCache bypasses Glide's memory cache, so each showing loads the image again
        // instead of reusing a decoded copy.
        Glide.with(getContext()).load(imageUrl).apply(RequestOptions
                .placeholderOf(tipsResId).skipMemoryCache(true)).into(ivRedPacketMain);

        ImageView ivClose = mView.findViewById(R.id.view_red_packet_close);
        // The close icon is hidden for every type and shown again only for type 1, where the local
        // close drawable stands in until closeUrl loads.
        ivClose.setVisibility(View.GONE);
        View posBtnSupport = mView.findViewById(R.id.view_red_packet_pos_support);
        if (dialogType == 1) {
            posBtnSupport.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(closeClickListener);
            Glide.with(getContext()).load(closeUrl).apply(RequestOptions
                    .placeholderOf(R.drawable.game_redpacket_dialog_tips_close).skipMemoryCache(true)).into(ivClose);
        }

        TextView tvAmount = mView.findViewById(R.id.tv_red_packet_dialog_amount);
        TextView tvAmountSuffix = mView.findViewById(R.id.tv_red_packet_dialog_amount_suffix);
        tvAmount.setText(amount);
        // Colour and typeface share one try block: if textColor is empty or malformed, parseColor
        // throws before either is applied, leaving the layout defaults.
        try {
            int color = Color.parseColor(textColor);
            tvAmount.setTextColor(color);
            tvAmountSuffix.setTextColor(color);
            FontHelper.applyTypeface(tvAmount, 60);
            FontHelper.applyTypeface(tvAmountSuffix, 60);
        } catch (Exception e) {
            LogUtils.logError("RedPacketDialog", "tvAmount setTextColor error", e);
        }

        // Long amounts switch to 80dp. For example, "1234.56" has 7 characters and is resized,
        // while "123.45" has 6 and keeps the layout size.
        if (!TextUtils.isEmpty(amount) && amount.length() > 6) {
            tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 80);
        }

        LinearLayout linearLayoutBtn = mView.findViewById(R.id.layout_red_packet_button);
        TextView tvNegative = mView.findViewById(R.id.view_red_packet_negative);
        TextView tvPositive = mView.findViewById(R.id.view_red_packet_positive);
        TextView tvSingle = mView.findViewById(R.id.view_red_packet_single);

        // Both button areas start hidden and every listener is attached whatever the type. The
        // switch then reveals the single confirm button for type 1, or the negative and positive
        // pair for types 2 and 3.
        linearLayoutBtn.setVisibility(View.GONE);
        tvSingle.setVisibility(View.GONE);
        tvNegative.setOnClickListener(closeClickListener);
        tvPositive.setOnClickListener(confirmClickListener);
        tvSingle.setOnClickListener(confirmClickListener);

        switch (dialogType) {
            case 1:
                tvSingle.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
                linearLayoutBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onInflate() {
        int layoutId;
        // The landscape layout is used only when the game is landscape and GameScreenUtils does
        // not treat the device as a pad-like fold screen; any other orientation string, including
        // empty, gets the portrait layout.
        if ("landscape".equals(orientation) && !GameScreenUtils.isDeviceFoldAndScreenAsPad(activity)) {
            layoutId = R.layout.game_dialog_redpacket_tips_land;
        } else {
            layoutId = R.layout.game_dialog_redpacket_tips;
        }
        // Inflated without a parent, so the root's layout params from XML are not applied here.
        mView = getLayoutInflater().inflate(layoutId, null);
    }

    @Override
    public void show() {
        // The exposure event is sent before super.show() runs.
        reportShow();
        super.show();
    }

    private void reportShow() {
        HashMap<String, String> params = createReportParams();
        String reportEvent;
        switch (dialogType) {
            case 1:
                reportEvent = "00204|068";
                // Only the first-entry variant adds login_status to its exposure event.
                params.put("login_status", (RedPacketManager.getInstance().isLoggedIn() ? "1" : "0"));
                break;
            case 2:
                reportEvent = "00207|068";
                break;
            case 3:
                reportEvent = "00209|068";
                break;
            default:
                reportEvent = "";
                break;
        }
        GameReportHelper.reportSingle(getContext(), reportEvent, params, false);
    }

    /**
     * Used by type 1's confirm button; types 2 and 3 report their buttons through
     * reportButtonClick instead.
     */
    private void reportPositiveClick() {
        HashMap<String, String> params = createReportParams();
        params.put("login_status", (RedPacketManager.getInstance().isLoggedIn() ? "1" : "0"));
        GameReportHelper.reportSingle(getContext(), "00205|068", params, false);
    }

    private void reportCloseClick() {
        HashMap<String, String> params = createReportParams();
        params.put("login_status", (RedPacketManager.getInstance().isLoggedIn() ? "1" : "0"));
        GameReportHelper.reportSingle(getContext(), "00206|068", params, false);
    }

    /**
     * btnPosition is "0" from the negative button and "1" from the positive one, and btn_name is
     * always sent empty.
     */
    private void reportButtonClick(String btnPosition) {
        String reportEvent = "";
        switch (dialogType) {
            case 2:
                reportEvent = "00208|068";
                break;
            case 3:
                reportEvent = "00210|068";
                break;
        }
        HashMap<String, String> params = createReportParams();
        params.put("btn_position", btnPosition);
        params.put("btn_name", "");
        GameReportHelper.reportSingle(getContext(), reportEvent, params, false);
    }

    /**
     * Every event carries the running game's app id and the stored openId, which falls back to an
     * empty string when none is saved.
     */
    private HashMap<String, String> createReportParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("openid", MMKVUtils.getUserInfoMMKV().decodeString("openId", ""));
        return params;
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            // For type 1 this listener sits on the top close icon; for types 2 and 3 it serves the
            // negative button, reported as position 0.
            if (dialogType == 1) {
                reportCloseClick();
            } else {
                reportButtonClick("0");
            }

            dismiss();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The jump is requested first, then the click is reported, and only then is the
            // dismissal scheduled.
            RedPacketManager.getInstance().jumpToGame(getContext());

            if (dialogType == 1) {
                reportPositiveClick();
            } else {
                reportButtonClick("1");
            }

            // In landscape the dismissal waits 200 ms. Otherwise it is posted with 0 ms, so it
            // runs after the current click handling on the view's queue.
            int duration = 0;
            if ("landscape".equals(orientation)) {
                duration = 200;
            }
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may have finished during the delay, and dismissal is then
                    // skipped.
                    if (activity != null && !activity.isFinishing()) {
                        dismiss();
                    }
                }
            }, duration);
        }
    };
}
