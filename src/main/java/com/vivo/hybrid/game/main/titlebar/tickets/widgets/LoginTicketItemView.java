/*
 * Renders one stage card of a check-in ticket activity: a state label below an embedded
 * TicketItemView. The children are looked up in onFinishInflate, so the view must come from XML
 * before initView or updateViewData is called. initView sizes the card and puts the inner view in
 * UI mode 0. updateViewData then derives the label's text, colour, typeface weight, alpha and
 * rounded background from the item's receive status and the activity's current stage.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DayUtils;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.font.FontHelper;

public class LoginTicketItemView extends LinearLayout {

    private TextView mTvState;
    private TicketItemView mTicketItemView;

    public LoginTicketItemView(Context context) {
        this(context, null);
    }

    public LoginTicketItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginTicketItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvState = (TextView)findViewById(R.id.tv_ticket_state);
        mTicketItemView = (TicketItemView)findViewById(R.id.layout_ticket_item);
        FontSizeUtils.limitFontSize(getContext(), mTvState, 5);
    }

    /**
     * Needs layout params already present, since they are read and changed in place. Style 1, 2 or
     * 3 picks a fixed width; any other style keeps the current width but still reapplies the
     * params.
     */
    public void initView(int style) {
        mTicketItemView.initViewUI(0);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (style == 1) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_162);
        } else if (style == 2) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_77);
        } else if (style == 3) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_57);
        }
        setLayoutParams(layoutParams);
    }

    public void updateViewData(TicketItemBean itemBean, TicketActivityBean activityBean) {
        // Null beans leave the card showing whatever it last displayed.
        if (itemBean == null || activityBean == null) {
            return;
        }

        mTicketItemView.initViewData(0, itemBean, activityBean);

        // Status 2 is the only highlighted case: red text and weight 65, against grey text and
        // weight 55 for every other status.
        boolean isHighLight = itemBean.getReceiveStatus() == 2;
        mTvState.setTextColor(getResources().getColor(isHighLight ? R.color.game_text_color_FFFF3939_fix : R.color.game_text_color_99000000_fix));
        FontHelper.applyTypeface(mTvState, isHighLight ? 65 : 55);

        // Status 1 dims only the label, to 40% opacity, while the card background stays opaque.
        mTvState.setAlpha(itemBean.getReceiveStatus() == 1 ? 0.4f : 1f);
        // Example: status 0, current stage 3, item stage 4, today's check-in already done, and
        // compareDateByYMD of the end time against server time false gives true. A current stage
        // below 0, or any stage gap other than exactly one, gives false.
        boolean isBuCheckVisible = itemBean.getReceiveStatus() == 0
                && activityBean.getCurrentStage() >= 0
                && (itemBean.getStage() - activityBean.getCurrentStage() == 1)
                && activityBean.isTodayAlreadyCheckInTag()
                && !DayUtils.compareDateByYMD(activityBean.getActivityEndTime(), GameRuntime.getInstance().getServerTime());

        switch (itemBean.getReceiveStatus()) {
            case 1:
                CommonHelper.setRoundedBackground(this, R.dimen.dp_8, R.color.game_background_color_FFEBEB_fix);
                mTvState.setText(R.string.game_ticket_get_state_4);
                break;
            case 2:
                CommonHelper.setRoundedBackground(this, R.dimen.dp_8, R.color.game_background_color_FFD6D6_fix);
                mTvState.setText(R.string.game_ticket_get_state_1);
                break;
            // Any status other than 1 or 2 lands here, including unexpected values; the fallback
            // text formats the item's own stage number into the string.
            default:
                if (isBuCheckVisible) {
                    CommonHelper.setRoundedBackground(this, R.dimen.dp_8, R.color.game_background_color_FFD6D6_fix);
                    mTvState.setText(R.string.game_ticket_get_state_2);
                } else {
                    mTvState.setText(getContext().getString(R.string.game_ticket_get_state_3, itemBean.getStage()));
                    CommonHelper.setRoundedBackground(this, R.dimen.dp_8, R.color.game_background_color_FFE5E5_fix);
                }
                break;
        }
    }

}
