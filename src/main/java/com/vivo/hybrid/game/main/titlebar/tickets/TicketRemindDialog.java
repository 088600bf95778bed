/*
 * Shows the tickets of one activity in a dialog, using the portrait or landscape layout. The
 * caller in TicketManager sets the data with setTicketData before show(); initView then fills the
 * views from it through updateView and logs the show event. For type-1 activities the dialog
 * offers a get button that asks TicketManager to receive the last listed ticket, then closes
 * itself and refreshes the menu on success. Other types only offer a confirm button that closes
 * it. Button presses and cancellation are logged with the activity id and the account open id.
 */
package com.vivo.hybrid.game.main.titlebar.tickets;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.main.titlebar.tickets.widgets.MultiTicketItemView;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.utils.ActionThrottle;
import com.vivo.hybrid.game.utils.font.FontHelper;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.List;

public class TicketRemindDialog extends AbstractGameOsDialog {

    private TextView titleView;
    private TextView tipsView;
    private MultiTicketItemView ticketListView;
    private GameOsButton getTicketButton;
    private GameOsButton confirmButton;

    private TicketActivityBean activityBean = null;
    private List<TicketItemBean> ticketItems = null;
    private String ticketId = null;

    private View.OnClickListener getClickListener = v -> {
                onGetTicketClick(v);
            };

    private View.OnClickListener confirmClickListener = v -> {
        onConfirmClick(v);
    };

    public TicketRemindDialog(Activity context, String pkgName) {
        super(context, pkgName);
        mAdaptPadScale = true;
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(mIsLand ? R.layout.game_tickets_remind_dialog_land :
                R.layout.game_tickets_remind_dialog, null);
    }

    @Override
    protected void initView() {
        titleView = mView.findViewById(R.id.font_75s_title);
        tipsView = mView.findViewById(R.id.tv_remind_tips);
        ticketListView = mView.findViewById(R.id.layout_multi_ticket);
        getTicketButton = mView.findViewById(R.id.btn_get_ticket);
        confirmButton = mView.findViewById(R.id.btn_confirm);

        // 应用字体样式
        FontHelper.applyTypeface(getTicketButton.getButtonTextView(), 75);
        FontHelper.applyTypeface(confirmButton.getButtonTextView(), 60);

        getTicketButton.setOnClickListener(getClickListener);
        confirmButton.setOnClickListener(confirmClickListener);

        updateView();
        // Cancelling the dialog is logged as a click with btn_name 1.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportDialogClick(false);
            }
        });
        // Logged after updateView, and the event id follows the activity type; with no activity
        // set nothing is logged.
        reportDialogShow();
    }

    public void setTicketData(List<TicketItemBean> items, TicketActivityBean activityBean) {
        this.activityBean = activityBean;
        this.ticketItems = items;
    }

    /**
     * With no items or no activity the layout stays as inflated and ticketId stays null.
     */
    private void updateView() {
        if (ListUtils.isEmpty(ticketItems) || activityBean == null) {
            return;
        }
        // Only the last item's id is sent when the get button is pressed, whatever the number of
        // items.
        ticketId = ticketItems.get(ticketItems.size() - 1).getTicketId();
        // 更新title
        if(activityBean.getActivityType() == 1){
            tipsView.setText(R.string.game_ticket_dialog_login_content);
            titleView.setText(R.string.game_ticket_remind_dialog_title_login);
            getTicketButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }else {
            // 更新tips，若只有一张返利券，显示第几次消费，否则展示小标题
             if(ticketItems.size() == 1){
                 TicketItemBean b = ticketItems.get(0);
                 if(b!= null) {
                     tipsView.setText(getContext().getString(R.string.game_ticket_dialog_rebate_content_2, b.getStage()));
                 }
             }else {
                 tipsView.setText(R.string.game_ticket_dialog_rebate_content_1);
             }
            confirmButton.setVisibility(View.VISIBLE);
            getTicketButton.setVisibility(View.GONE);
        }
        // 展示券列表
        ticketListView.init(ticketItems, activityBean);
    }

    /**
     * Needs an activity and ignores taps that ActionThrottle flags as rapid repeats. The request
     * goes out with an empty ticket and constId and trigger source 0.
     */
    private void onGetTicketClick(View v) {
        if (activityBean == null) {
            LogUtils.logInfo("GameTicketsRemindDialog", "mTicketActivityBean is null");
            return;
        }
        if (ActionThrottle.isRapidRepeat()) {
            return;
        }
        TicketManager.getInstance().requestLoginTickets(getContext(), mPkgName, activityBean.getActivityId(), ticketId, "", "", 0, new TicketManager.TicketReceiveListener() {
            @Override
            public void onReceiveDone(boolean needUpdateMenu) {
                // On success the dialog closes if still showing, the login dot is dismissed, and
                // the menu is notified and reloaded; a failure leaves the dialog open.
                if (TicketRemindDialog.this.isShowing()) {
                    TicketRemindDialog.this.dismiss();
                }

                TicketManager.getInstance().dismissLoginDot();
                GameMenuListPresenter.getInstance().notifyMenuChanged();
                GameMenuListPresenter.getInstance().refreshMenuList(false);
            }

            @Override
            public void onReceiveFailed() {
            }
        });
        // Logged as soon as the request is sent, before any result comes back.
        reportDialogClick(true);
    }

    private void onConfirmClick(View v) {
        reportDialogClick(true);
        dismiss();
    }

    private void reportDialogShow() {
        if (activityBean == null) {
            LogUtils.logInfo("GameTicketsRemindDialog", "reportDialogShow mTicketActivityBean is null");
            return;
        }
        String eventId = activityBean.getActivityType() == 1 ? "00552|068" : "00546|068";
        HashMap<String, String> map = new HashMap<>();
        map.put("activity_id", activityBean.getActivityId());
        map.put("openid", GameAccountManager.getOpenId(getContext()));
        GameReportHelper.reportSingleWithBasic(eventId, map, false);
    }

    /**
     * btn_name is 0 for a button press and 1 for cancellation.
     */
    private void reportDialogClick(boolean confirm) {
        if (activityBean == null) {
            LogUtils.logInfo("GameTicketsRemindDialog", "reportDialogClick mTicketActivityBean is null");
            return;
        }
        String eventId = activityBean.getActivityType() == 1 ? "00553|068" : "00547|068";
        HashMap<String, String> map = new HashMap<>();
        map.put("activity_id", activityBean.getActivityId());
        map.put("openid", GameAccountManager.getOpenId(getContext()));
        map.put("btn_name", String.valueOf(confirm ? 0 : 1));
        GameReportHelper.reportSingleWithBasic(eventId, map, false);
    }
}
