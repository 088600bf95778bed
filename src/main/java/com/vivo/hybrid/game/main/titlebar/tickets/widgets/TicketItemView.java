/*
 * Renders one voucher tile at one of four size levels. A caller runs initViewUI with a level to
 * set text sizes, margins, heights and typefaces. It then runs initViewData with the same level
 * and the item and activity beans to pick the background, mark and texts. Both methods rely on the
 * child views cached in onFinishInflate. initViewData resets alpha and visibilities on every call,
 * so a reused tile does not keep an earlier item's received state.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.utils.font.FontHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class TicketItemView extends RelativeLayout {
    /**
     * These are the size levels passed to both init methods. TYPE_SMALL_MIN has no case in
     * initViewUI and goes to its default branch.
     */
    public static final int TYPE_SMALL_MIN = 0;
    public static final int TYPE_SMALL = 1;
    public static final int TYPE_MID = 2;
    public static final int TYPE_BIG = 3;

    private ImageView mIvBackGround, mIvReceived;
    private ImageView mIvMark;
    private TextView mTvLimit, mTvAmount, mTvUnit;

    public TicketItemView(Context context) {
        this(context, null);
    }

    public TicketItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvLimit = findViewById(R.id.tv_ticket_limit);
        mTvAmount = findViewById(R.id.tv_ticket_amount);
        mTvUnit = findViewById(R.id.tv_ticket_unit);
        mIvBackGround = findViewById(R.id.iv_ticket_bg);
        mIvMark = findViewById(R.id.iv_ticket_mark);
        mIvReceived = findViewById(R.id.iv_ticket_received);
    }

    public void initViewUI(int viewLevel) {
        // The limit text's params are cast to RelativeLayout params, so tv_ticket_limit must be a
        // direct child of this view. They are edited inside the switch and applied once at the
        // end.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvLimit.getLayoutParams();
        Resources res = getContext().getResources();

        switch (viewLevel) {
            case TYPE_SMALL:
                mTvLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dp_11));
                mTvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dp_27));
                mTvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dp_16));
                layoutParams.topMargin = res.getDimensionPixelSize(R.dimen.dp_10);
                layoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.dp_7);
                break;

            // TYPE_MID sets the same text sizes as TYPE_SMALL but keeps the margins from the
            // layout.
            case TYPE_MID:
                mTvLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dp_11));
                mTvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dp_27));
                mTvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.dp_16));
                break;

            // TYPE_BIG enlarges all three texts, gives the unit the same size as the amount, and
            // also fixes the limit text's height.
            case TYPE_BIG:
                mTvLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.sp_13));
                mTvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.sp_32));
                mTvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.sp_32));
                layoutParams.topMargin = res.getDimensionPixelSize(R.dimen.dp_9);
                layoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.dp_6);
                layoutParams.height = res.getDimensionPixelSize(R.dimen.dp_23_33);

                // Amount and unit sit in a LinearLayout, hence the different params cast. Both get
                // the same dp_47 height.
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mTvAmount.getLayoutParams();
                linearLayoutParams.height = res.getDimensionPixelSize(R.dimen.dp_47);
                mTvAmount.setLayoutParams(linearLayoutParams);
                linearLayoutParams = (LinearLayout.LayoutParams) mTvUnit.getLayoutParams();
                linearLayoutParams.height = res.getDimensionPixelSize(R.dimen.dp_47);
                mTvUnit.setLayoutParams(linearLayoutParams);
                FontHelper.applyTypeface(mTvUnit, 75);
                // Amount and unit are capped together as one list with level 4, while the limit
                // text gets its own cap of 6.
                List<TextView> tvList = new ArrayList<>();
                tvList.add(mTvAmount);
                tvList.add(mTvUnit);
                FontSizeUtils.limitFontSize(getContext(), tvList, 4);
                FontSizeUtils.limitFontSize(getContext(), mTvLimit, 6);
                break;
            // Only TYPE_SMALL_MIN and unknown levels reach here. They keep the layout's text sizes
            // and margins and only change the limit typeface.
            default:
                FontHelper.applyTypeface(mTvLimit, 60);
                break;
        }
        // This runs after the switch, so the amount typeface is applied for every level, including
        // the default path.
        FontHelper.applyTypeface(mTvAmount, 75);
        // Setting the params again requests a layout pass, so the margin and height edits above
        // take effect.
        mTvLimit.setLayoutParams(layoutParams);
    }

    public void initViewData(int viewLevel, TicketItemBean itemBean, TicketActivityBean activityBean) {
        // If either bean is null, the tile keeps whatever alpha, texts and visibilities it had
        // before.
        if (itemBean == null || activityBean == null) return;

        // Only TYPE_BIG shows the corner mark, with one image for activity type 1 and another for
        // anything else. Other levels hide the mark and choose a background by level; TYPE_MID and
        // unknown levels share the default one.
        if (viewLevel == TYPE_BIG) {
            mIvMark.setVisibility(VISIBLE);
            mIvMark.setImageResource(activityBean.getActivityType() == 1 ? R.drawable.game_ticket_item_mark_login : R.drawable.game_ticket_item_mark_rebate);
            mIvBackGround.setImageResource(R.drawable.game_ticket_item_bg_single);
        } else {
            mIvMark.setVisibility(GONE);
            if (viewLevel == TYPE_SMALL) {
                mIvBackGround.setImageResource(R.drawable.game_ticket_item_bg_small);
            } else if (viewLevel == TYPE_SMALL_MIN) {
                mIvBackGround.setImageResource(R.drawable.game_ticket_item_bg_mini);
            } else {
                mIvBackGround.setImageResource(R.drawable.game_ticket_item_bg);
            }
        }
        // These resets come before the branches below, so a tile last drawn as received is
        // restored to full opacity with its amount shown.
        setAlpha(1f);
        mTvAmount.setVisibility(VISIBLE);
        mTvUnit.setVisibility(VISIBLE);
        mIvReceived.setVisibility(GONE);

        mTvAmount.setText(String.valueOf(itemBean.getTicketAmount()));
        // Received status 1 dims the tile only for TYPE_SMALL_MIN and TYPE_MID; TYPE_SMALL and
        // TYPE_BIG render received items like unreceived ones. With activity type 1, the amount
        // moves into the limit text and the received image replaces amount and unit.
        if ((viewLevel == TYPE_SMALL_MIN || viewLevel == TYPE_MID) && itemBean.getReceiveStatus() == 1) {
            setAlpha(0.4f);
            if (activityBean.getActivityType() == 1) {
                mTvLimit.setText(getContext().getString(R.string.game_ticket_consume_limit_4, itemBean.getTicketAmount()));
                mTvAmount.setVisibility(GONE);
                mTvUnit.setVisibility(GONE);
                mIvReceived.setVisibility(VISIBLE);
            } else {
                mTvLimit.setText(R.string.game_ticket_get_state_4);
            }
        } else {
            // Ticket type 1 shows a fixed limit text. Otherwise the threshold amount is formatted
            // in, with a separate string for TYPE_BIG.
            if (itemBean.getTicketType() == 1) {
                mTvLimit.setText(R.string.game_ticket_consume_limit_3);
            } else {
                if (viewLevel == TYPE_BIG) {
                    mTvLimit.setText(getContext().getString(R.string.game_ticket_consume_limit_2, itemBean.getThresholdAmount()));
                } else {
                    mTvLimit.setText(getContext().getString(R.string.game_ticket_consume_limit_1, itemBean.getThresholdAmount()));
                }
            }
        }
    }
}
