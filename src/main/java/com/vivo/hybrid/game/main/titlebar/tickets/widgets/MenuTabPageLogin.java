/*
 * Shows the login ticket panel. init fills a horizontal RecyclerView through TicketAdapter, shows
 * the activity dates, and sets the receive button's text and enabled state from the ticket
 * statuses. A tap on the button sends a request through TicketManager with mLastTicketId. Its
 * callback can swap in new data from TicketManager.resetPendingTickets and then refreshes the menu
 * through GameMenuListPresenter. The rules icon opens a GameRulesDialog with the activity
 * description. Views are found in onFinishInflate, so init must run after inflation, and both
 * click handlers do nothing until init has stored a bean.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.a.GameRulesDialog;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.tickets.adapter.TicketAdapter;
import com.vivo.hybrid.game.main.titlebar.tickets.adapter.TicketItemDecoration;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DayUtils;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.ActionThrottle;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.font.FontHelper;

/**
 * 登录红包视图
 */
public class MenuTabPageLogin extends RelativeLayout {
    // 超出多少项显示遮罩
    private static final int MASK_SHOW_LIMIT = 3;

    private TextView mTvReceive;
    private TextView mTvRules;
    private ImageView mIvRules;
    private View mViewMask;
    private RecyclerView mRecyclerView;

    /**
     * Set by init and replaced by updateTicketsReceived; both click handlers return early while it
     * is null.
     */
    private TicketActivityBean mLoginActivityBean = null;
    /**
     * Ticket id sent with a receive request; init first sets it to the last ticket, and the status
     * scan may then replace it.
     */
    private String mLastTicketId = null;
    private TicketAdapter mLoginTicketsAdapter;
    /**
     * First ticket with status 0 that the scan reaches; it stays null when no such ticket exists
     * or when the current stage is negative, and then shouldShowTomorrowTips returns false.
     */
    private TicketItemBean mFirstIdleTicket = null;

    public MenuTabPageLogin(Context context) {
        this(context, null);
    }

    public MenuTabPageLogin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuTabPageLogin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvReceive = (TextView) findViewById(R.id.tv_ticket_receive);
        mTvRules = findViewById(R.id.tv_activity_rules);
        mIvRules = findViewById(R.id.iv_activity_rules);
        mViewMask = findViewById(R.id.view_list_mask);
        mRecyclerView = findViewById(R.id.rv_ticket_login);

        FontHelper.applyTypeface(mTvReceive, 70);
        FontSizeUtils.limitFontSize(getContext(), mTvReceive, 5);
        FontSizeUtils.limitFontSize(getContext(), mTvRules, 5);
        PressEffectUtils.setPressEffect(mTvReceive, 2);
        mTvReceive.setOnClickListener(mReceiveClickListener);
        mIvRules.setOnClickListener(mRulesClickListener);

        CommonHelper.setRoundedBackground(this, R.dimen.dp_13, R.color.game_background_color_FFF0F0_fix);
    }

    /**
     * Returns without touching any view when the bean is null or has no tickets, so a rejected
     * call leaves the page unfilled and the click handlers inert.
     */
    public void init(TicketActivityBean loginActivityBean) {
        if (loginActivityBean == null || ListUtils.isEmpty(loginActivityBean.getTicketList())) {
            // Abnormal data.
            return;
        }
        mLoginActivityBean = loginActivityBean;

        mLastTicketId = mLoginActivityBean.getTicketList().get(mLoginActivityBean.getTicketList().size() - 1).getTicketId();

        // Create new adapter.
        mLoginTicketsAdapter = new TicketAdapter(loginActivityBean);
        mRecyclerView.setAdapter(mLoginTicketsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new TicketItemDecoration(getContext(), loginActivityBean));

        // The mask appears only with four or more tickets.
        mViewMask.setVisibility(loginActivityBean.getTicketList().size() > MASK_SHOW_LIMIT ? VISIBLE : GONE);

        mTvRules.setText(getResources().getString(R.string.game_menu_activity_duration,
                DayUtils.toActivityFormatDate(mLoginActivityBean.getActivityStartTime()),
                DayUtils.toActivityFormatDate(mLoginActivityBean.getActivityEndTime())));

        // A negative current stage disables the button and returns before the status scan, so
        // mFirstIdleTicket is not set.
        if (mLoginActivityBean.getCurrentStage() < 0) {
            mTvReceive.setEnabled(false);
            mTvReceive.setText(R.string.game_ticket_btn_idle);
            return;
        }

        // 查找空闲和正在领取的票券
        for (int i = 0; i < loginActivityBean.getTicketList().size(); i++) {
            TicketItemBean ticket = loginActivityBean.getTicketList().get(i);
            if (ticket.getReceiveStatus() == 2) {
                mLastTicketId = ticket.getTicketId();
            }
            if (ticket.getReceiveStatus() == 0) {
                mFirstIdleTicket = ticket;
                break;
            }
        }

        // Unlike the scan above, this finds the first status-2 ticket in the whole list, even past
        // an idle one; for [1,2,2,0,2] that is index 1, which the list scrolls to and which
        // enables the button.
        int scrollIndex = -1;
        for (int i = 0; i < loginActivityBean.getTicketList().size(); i++) {
            if (loginActivityBean.getTicketList().get(i).getReceiveStatus() == 2) {
                scrollIndex = i;
                break;
            }
        }
        if (scrollIndex >= 0) {
            mTvReceive.setEnabled(true);
            mTvReceive.setText(R.string.game_ticket_btn_ing);
            mRecyclerView.scrollToPosition(scrollIndex);
            GameReportHelper.reportSingleWithBasic("00542|068", null, false);
        } else {
            mTvReceive.setEnabled(false);
            mTvReceive.setText(shouldShowTomorrowTips() ? R.string.game_ticket_btn_done : R.string.game_ticket_btn_finish);
        }
    }

    /**
     * Returns true only when the idle ticket's stage is one above the current stage and today's
     * check-in flag is set, or two above and the flag is not set. Current stage 3 with idle stage
     * 4 and the flag set gives true, and so does idle stage 5 with the flag unset. It returns
     * false early when DayUtils.compareDateByYMD returns true for the activity end time against
     * the server time.
     */
    private boolean shouldShowTomorrowTips() {
        if (null == mLoginActivityBean || null == mFirstIdleTicket) {
            return false;
        }
        if (DayUtils.compareDateByYMD(mLoginActivityBean.getActivityEndTime(), GameRuntime.getInstance().getServerTime())) {
            return false;
        }
        if (mFirstIdleTicket.getStage() - mLoginActivityBean.getCurrentStage() == 1 && mLoginActivityBean.isTodayAlreadyCheckInTag()) {
            return true;
        }
        if (mFirstIdleTicket.getStage() - mLoginActivityBean.getCurrentStage() == 2 && !mLoginActivityBean.isTodayAlreadyCheckInTag()) {
            return true;
        }
        return false;
    }

    /**
     * Ignores taps before init and taps that ActionThrottle reports as rapid repeats. Otherwise it
     * requests the ticket named by mLastTicketId for the current app id and reports the tap at
     * once, without waiting for the result.
     */
    private OnClickListener mReceiveClickListener = view -> {
        if (mLoginActivityBean == null) {
            return;
        }
        if (ActionThrottle.isRapidRepeat()) {
            return;
        }
        String packageName = GameRuntime.getInstance().getAppId();

        TicketManager.getInstance().requestLoginTickets(getContext(), packageName,
                mLoginActivityBean.getActivityId(), mLastTicketId, "", "", 1,
                new TicketManager.TicketReceiveListener() {
                    @Override
                    public void onReceiveDone(boolean succeed) {
                        // On a false result the button is disabled and its text is chosen from the
                        // old bean, because updateTicketsReceived runs after that. The menu list
                        // is refreshed for either result, and onReceiveFailed does nothing.
                        if (!succeed) {
                            mTvReceive.setEnabled(false);
                            mTvReceive.setText(shouldShowTomorrowTips() ? R.string.game_ticket_btn_done :
                                    R.string.game_ticket_btn_finish);
                            updateTicketsReceived();
                        }
                        GameMenuListPresenter.getInstance().refreshMenuList(false);
                    }

                    @Override
                    public void onReceiveFailed() {
                    }
                });
        GameReportHelper.reportSingleWithBasic("00543|068", null, false);
    };

    /**
     * Shows the dialog only with a stored bean and a runtime activity that exists and is not
     * finishing.
     */
    private OnClickListener mRulesClickListener = view -> {
        if (mLoginActivityBean == null) {
            return;
        }
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new GameRulesDialog(activity, mLoginActivityBean.getActivityDesc()).show();
    };

    /**
     * Stores whatever resetPendingTickets returns, even null, which makes both click handlers
     * return early afterwards. The adapter is updated only for a non-null bean, and the button
     * state and mLastTicketId are not recomputed here.
     */
    private void updateTicketsReceived() {
        TicketActivityBean newActivityBean = TicketManager.getInstance().resetPendingTickets();
        mLoginActivityBean = newActivityBean;
        if (newActivityBean == null) {
            return;
        }
        if (null != mLoginTicketsAdapter) {
            mLoginTicketsAdapter.updateData(newActivityBean);
        }
    }
}
