/*
 * Shows one stage of a staged rebate voucher by switching between a stage label and a
 * received-mark image. onFinishInflate caches both children and caps the label's font scaling
 * once, so initViewData must only be called after inflation, when those fields are set.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.utils.FontSizeUtils;

/**
 * 阶段型 抵用券阶段view
 */
public class RebateTicketStageView extends RelativeLayout {

    private TextView mTvStage;
    private ImageView mIvReceived;

    public RebateTicketStageView(Context context) {
        this(context, null);
    }

    public RebateTicketStageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RebateTicketStageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvStage = findViewById(R.id.tv_rebate_stage);
        mIvReceived = findViewById(R.id.iv_stage_received);
        FontSizeUtils.limitFontSize(getContext(), mTvStage, 4);
    }

    public void initViewData(TicketItemBean itemBean) {
        // A null bean leaves both children exactly as the previous call left them.
        if (itemBean == null) return;

        // Status 1 hides the label and shows the received image. Any other value shows the stage
        // number formatted into the label instead.
        if (itemBean.getReceiveStatus() == 1) {
            mTvStage.setVisibility(GONE);
            mIvReceived.setVisibility(VISIBLE);
        } else {
            mTvStage.setVisibility(VISIBLE);
            mTvStage.setText(getResources().getString(R.string.game_ticket_rebate_stage_1, itemBean.getStage()));
            mIvReceived.setVisibility(GONE);
        }
    }
}
