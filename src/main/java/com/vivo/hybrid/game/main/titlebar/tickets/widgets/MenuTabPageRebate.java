/*
 * Shows the rebate ticket panel. init picks a layout by ticket count: a single ticket card, or a
 * horizontally scrolling row of stage labels above ticket views with a progress bar that marks how
 * far the current stage has moved between ticket stages. Both layouts share the activity date
 * text, the list mask and the rules icon, which opens a GameRulesDialog. The multi layout first
 * computes the bar width and progress in pixels from the same spacing used to place the items. It
 * then sets the scroll offset and the positions of the current-stage label and icon in posted
 * runnables that run after layout has measured those views.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.a.GameRulesDialog;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DayUtils;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.font.FontHelper;

/**
 * 返利红包视图
 */
public class MenuTabPageRebate extends RelativeLayout {
    // 超出多少项显示遮罩
    private static final int MASK_SHOW_LIMIT = 4;

    private RelativeLayout mLayoutContentSingle;
    private TextView mTvStageSingle;
    private TextView mTvCurStageSingle;
    private TextView mTvAmountSingle;
    private TicketItemView mTicketSingle;
    private HorizontalScrollView mScrollView;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutStages;
    private LinearLayout mLayoutTickets;
    private TextView mTvCurStage;
    private ImageView mIvCurStage;
    private TextView mTvRules;
    private ImageView mIvRules;
    private View mViewMask;

    /**
     * Set by init; the rules click handler returns early while it is null.
     */
    private TicketActivityBean mRebateActivityBean = null;

    public MenuTabPageRebate(Context context) {
        this(context, null);
    }

    public MenuTabPageRebate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuTabPageRebate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLayoutContentSingle = findViewById(R.id.layout_content_single);
        mTvStageSingle = findViewById(R.id.tv_rebate_stage_single);
        mTvCurStageSingle = findViewById(R.id.tv_rebate_cur_stage_single);
        mTvAmountSingle = findViewById(R.id.tv_rebate_amount_single);
        mTicketSingle = findViewById(R.id.layout_ticket_item);
        mScrollView = findViewById(R.id.hsl_content);
        mProgressBar = findViewById(R.id.pb_rebate);
        mLayoutStages = findViewById(R.id.layout_stages);
        mLayoutTickets = findViewById(R.id.layout_tickets);
        mTvCurStage = findViewById(R.id.tv_rebate_cur_stage);
        mIvCurStage = findViewById(R.id.iv_rebate_cur_stage);
        mTvRules = findViewById(R.id.tv_activity_rules);
        mIvRules = findViewById(R.id.iv_activity_rules);
        mViewMask = findViewById(R.id.view_list_mask);

        FontHelper.applyTypeface(mTvStageSingle, 65);
        FontHelper.applyTypeface(mTvAmountSingle, 65);
        FontHelper.applyTypeface(mTvCurStage, 65);
        FontSizeUtils.limitFontSize(getContext(), mTvStageSingle, 6);
        FontSizeUtils.limitFontSize(getContext(), mTvCurStageSingle, 3);
        FontSizeUtils.limitFontSize(getContext(), mTvAmountSingle, 5);
        FontSizeUtils.limitFontSize(getContext(), mTvRules, 5);
        FontSizeUtils.limitFontSize(getContext(), mTvCurStage, 4);
        mIvRules.setOnClickListener(mRulesClickListener);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        CommonHelper.setRoundedBackground(this, R.dimen.dp_13, R.color.game_background_color_FFF0F0_fix);
        CommonHelper.setRoundedBackground(mTvCurStage, R.dimen.dp_7, R.color.game_background_color_FD695B_fix);
    }

    /**
     * Rejects a null bean, a null ticket list or a negative current stage before any view changes.
     * Exactly one ticket gets the single card; any other count, zero included, goes to the multi
     * layout.
     */
    public void init(TicketActivityBean rebateActivityBean) {
        if (null == rebateActivityBean || null == rebateActivityBean.getTicketList()
                || rebateActivityBean.getCurrentStage() < 0) {
            return;
        }
        mRebateActivityBean = rebateActivityBean;
        if (rebateActivityBean.getTicketList().size() == 1) {
            initViewSingle(rebateActivityBean);
        } else {
            initViewMulti(rebateActivityBean);
        }

        // The mask shows only from five tickets on.
        mViewMask.setVisibility(rebateActivityBean.getTicketList().size() > MASK_SHOW_LIMIT ? VISIBLE : GONE);
        mTvRules.setText(getResources().getString(R.string.game_menu_activity_duration,
                DayUtils.toActivityFormatDate(rebateActivityBean.getActivityStartTime()),
                DayUtils.toActivityFormatDate(rebateActivityBean.getActivityEndTime())));
    }

    /**
     * Hides the scrolling multi area and fills the single card, passing the same style argument,
     * 2, to the ticket view's UI and data setup in that order.
     */
    private void initViewSingle(TicketActivityBean rebateActivityBean) {
        TicketItemBean ticket = rebateActivityBean.getTicketList().get(0);
        if (null == ticket) {
            return;
        }

        mScrollView.setVisibility(GONE);
        mTvStageSingle.setText(Html.fromHtml(
                getResources().getString(R.string.game_ticket_rebate_stage_2, ticket.getStage()))
        );
        mTvAmountSingle.setText(
                getResources().getString(R.string.game_ticket_rebate_stage_1, rebateActivityBean.getCurrentStage())
        );
        mTicketSingle.initViewUI(2);
        mTicketSingle.initViewData(2, ticket, rebateActivityBean);
        // When the font level is above 3 or GameScreenUtils.isVivoPad returns true, the amount
        // text moves from the right of the current-stage label onto a line below it, with a left
        // margin in place of the top margin.
        if (FontSizeUtils.getFontLevel(getContext()) > 3 || GameScreenUtils.isVivoPad()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTvAmountSingle.getLayoutParams();
            lp.topMargin = 0;
            lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_16);
            lp.addRule(RelativeLayout.BELOW, R.id.tv_rebate_cur_stage_single);
            lp.removeRule(RelativeLayout.RIGHT_OF);
            mTvAmountSingle.setLayoutParams(lp);
        }
    }

    /**
     * Adds one stage label and one ticket view per ticket, then positions the progress bar, label
     * and icon with the same margins so they line up with item centres.
     */
    private void initViewMulti(TicketActivityBean rebateActivityBean) {
        mLayoutContentSingle.setVisibility(GONE);

        Resources res = getResources();
        mTvCurStage.setText(res.getString(R.string.game_ticket_rebate_current_1,
                rebateActivityBean.getCurrentStage()));

        int size = rebateActivityBean.getTicketList().size();

        int startMargin = 0;
        int distance = 0;
        // Two or three items get a start margin and a wider gap; any other count gets no start
        // margin and the narrowest gap, and from five items on the row scrolls.
        if (size == 2) {
            startMargin = res.getDimensionPixelSize(R.dimen.dp_41);
            distance = res.getDimensionPixelSize(R.dimen.dp_50);
        } else if (size == 3) {
            startMargin = res.getDimensionPixelSize(R.dimen.dp_12_33);
            distance = res.getDimensionPixelSize(R.dimen.dp_30);
        } else {
            distance = res.getDimensionPixelSize(R.dimen.dp_12_67);
        }

        int itemWidth = res.getDimensionPixelSize(R.dimen.dp_47);
        // Stage labels use the shorter height and ticket views the taller one; each row has one
        // params object for the first item, with the start margin, and one shared by the rest,
        // with the gap.
        LinearLayout.LayoutParams lpEven = new LinearLayout.LayoutParams(itemWidth,
                res.getDimensionPixelSize(R.dimen.dp_24));
        LinearLayout.LayoutParams lpOdd = new LinearLayout.LayoutParams(itemWidth,
                res.getDimensionPixelSize(R.dimen.dp_48_33));
        LinearLayout.LayoutParams lpInnerEven = new LinearLayout.LayoutParams(itemWidth,
                res.getDimensionPixelSize(R.dimen.dp_24));
        LinearLayout.LayoutParams lpInnerOdd = new LinearLayout.LayoutParams(itemWidth,
                res.getDimensionPixelSize(R.dimen.dp_48_33));
        lpEven.leftMargin = startMargin;
        lpOdd.leftMargin = startMargin;
        lpInnerEven.leftMargin = distance;
        lpInnerOdd.leftMargin = distance;

        // Only the first item uses the start margin, the others use the distance.
        boolean isFirst = true;
        for (TicketItemBean ticket : rebateActivityBean.getTicketList()) {
            // Inflate and init stage layout.
            RebateTicketStageView stageView = (RebateTicketStageView) LayoutInflater.from(getContext())
                    .inflate(R.layout.game_ticket_rebate_stage_view, null);
            stageView.initViewData(ticket);
            mLayoutStages.addView(stageView, isFirst ? lpEven : lpInnerEven);

            // Inflate and init ticket layout.
            TicketItemView ticketView = (TicketItemView) LayoutInflater.from(getContext())
                    .inflate(R.layout.game_ticket_item_view, null);
            ticketView.initViewUI(0);
            ticketView.initViewData(0, ticket, rebateActivityBean);
            mLayoutTickets.addView(ticketView, isFirst ? lpOdd : lpInnerOdd);

            isFirst = false;
        }

        // Inset that keeps the current-stage icon away from both ends of the bar.
        int LAST_ITEM_OFFSET = res.getDimensionPixelSize(R.dimen.dp_9);

        int pbWidth = res.getDimensionPixelSize(R.dimen.dp_226);
        // Width the items take up; with item width 100px, start margin 0, gap 20px and five
        // tickets it is 5*100 + 0 + 4*20 = 580px. The bar is widened to this when it is wider than
        // the default width, and is never narrowed.
        int totalSpace = size * itemWidth + startMargin + (size - 1) * distance;
        if (totalSpace > pbWidth) {
            pbWidth = totalSpace;
            LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
            lp.width = pbWidth;
            mProgressBar.setLayoutParams(lp);
        }

        float pbCorner = 0f;
        float progressPx = 0f;
        float progressScroll = 0f;

        TicketItemBean preTicket = null;
        TicketItemBean nextTicket = null;
        // Finds the first ticket whose stage is above the current stage and the ticket before it;
        // when no stage is above, nextTicket stays null and nextIndex stays size.
        int nextIndex = size;
        for (int i = 0; i < size; i++) {
            TicketItemBean ticket = rebateActivityBean.getTicketList().get(i);
            if (rebateActivityBean.getCurrentStage() < ticket.getStage()) {
                nextIndex = i;
                nextTicket = ticket;
                if (i > 0) {
                    preTicket = rebateActivityBean.getTicketList().get(i - 1);
                }
                break;
            }
        }

        // 所有阶段都已达到了
        if (nextTicket == null) {
            // Every stage is reached, so progress and scroll go to the full bar width and the bar
            // is set to 100.
            progressPx = pbWidth;
            pbCorner = 100f;
            progressScroll = pbWidth;
        } else if (preTicket == null) { // 未到达第一阶段
            // Before the first stage, progress runs from 0 to the centre of the first item in
            // proportion to current stage over that stage; current 5, first stage 10, start margin
            // 0 and item width 100px give 0.5 * 50 = 25px.
            progressPx = (rebateActivityBean.getCurrentStage() / (float) nextTicket.getStage())
                    * (startMargin + itemWidth * 0.5f);
            pbCorner = Math.round(progressPx / pbWidth * 100);
            progressScroll = 0f;
        } else { // 已经到达or超过了当前阶段
            // Between stages, progress starts at the centre of the item already reached and adds
            // one item pitch times the fraction of the way to the next stage. For stages 10, 20,
            // 30, current 15, start margin 0, item 100px, gap 20px and bar 400px: nextIndex is 1,
            // progress is 50 + 0 + 0.5 * 120 = 110px, and 27.5 rounds to 28.
            progressPx = startMargin + itemWidth * 0.5f
                    + ((nextIndex - 1) * (itemWidth + distance))
                    + ((rebateActivityBean.getCurrentStage() - preTicket.getStage())
                    / (float) (nextTicket.getStage() - preTicket.getStage())) * (itemWidth + distance);
            float tmpCorner = progressPx / pbWidth * 100;
            // The scroll target is the left edge of the item already reached, not the progress
            // point.
            progressScroll = startMargin + ((nextIndex - 1) * (itemWidth + distance));
            pbCorner = Math.round(tmpCorner);
        }

        // A zero result leaves the bar's progress unchanged.
        if (pbCorner > 0) {
            mProgressBar.setProgress((int) pbCorner);
        }

        // Only more than four items scroll. The scroll is posted so that it runs after the rows
        // have been laid out.
        if (size > 4) {
            float finalProgressScroll = progressScroll;
            mScrollView.post(() -> {
                mScrollView.scrollTo((int) finalProgressScroll, 0);
            });
        }
        int progressTranslate = Math.round(progressPx);
        int finalPbWidth = pbWidth;
        // Centres the current-stage label on the progress point once it is measured, kept inside
        // the bar. Progress 110px with a label 60px wide gives a margin of 80px, while progress
        // 10px gives -20, which is clamped to 0.
        mTvCurStage.post(() -> {
            int curStageWidth = mTvCurStage.getMeasuredWidth();
            int translate = progressTranslate - curStageWidth / 2;
            if (translate <= 0) {
                translate = 0;
            }
            if (translate >= finalPbWidth - curStageWidth) {
                translate = finalPbWidth - curStageWidth;
            }
            LayoutParams lp = (LayoutParams) mTvCurStage.getLayoutParams();
            lp.leftMargin = translate;
            mTvCurStage.setLayoutParams(lp);
        });
        // Centres the icon the same way, but keeps it at least LAST_ITEM_OFFSET from each end of
        // the bar.
        mIvCurStage.post(() -> {
            int curStageWidth = mIvCurStage.getMeasuredWidth();
            int translate = progressTranslate - curStageWidth / 2;
            if (translate <= LAST_ITEM_OFFSET) {
                translate = LAST_ITEM_OFFSET;
            }
            if (translate >= finalPbWidth - curStageWidth - LAST_ITEM_OFFSET) {
                translate = finalPbWidth - curStageWidth - LAST_ITEM_OFFSET;
            }
            LayoutParams lp = (LayoutParams) mIvCurStage.getLayoutParams();
            lp.leftMargin = translate;
            mIvCurStage.setLayoutParams(lp);
        });
    }

    /**
     * Shows the dialog only with a stored bean and a runtime activity that exists and is not
     * finishing.
     */
    private OnClickListener mRulesClickListener = view -> {
        if (null == mRebateActivityBean) {
            return;
        }
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new GameRulesDialog(activity, mRebateActivityBean.getActivityDesc()).show();
    };
}
