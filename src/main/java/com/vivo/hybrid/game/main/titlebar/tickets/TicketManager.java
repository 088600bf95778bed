/*
 * Keeps the process-wide list of ticket activities for the running game and drives how tickets are
 * granted and shown. setActivities filters and stores that list, adjusting type-1 item statuses
 * when it comes from the start request; the red-dot queries and resetPendingTickets read the
 * shared list together with the dismiss flags. showRebateDialog waits three seconds, asks the
 * server for auto-granted tickets and opens a TicketRemindDialog if any arrive.
 * requestLoginTickets posts a receive request, and when the server demands slide verification it
 * shows that dialog and resends the request with the result. Each outcome is toasted, passed to
 * the listener and reported to analytics.
 */
package com.vivo.hybrid.game.main.titlebar.tickets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.tickets.adapter.SlideVerifyResponseParser;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.RebateTicketsBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.SlideVerifyBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DayUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.realname.login.GameSlideVerifyDialog;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketManager {

    /**
     * Null until setActivities receives a list; null and an empty list both make hasTickets false
     * and every type lookup return null.
     */
    private List<TicketActivityBean> ticketActivities = null;
    /**
     * Set while a login-ticket request is in flight and cleared in onRequestComplete; a second
     * requestLoginTickets call during that time is dropped.
     */
    private boolean receivingLoginTickets = false;
    /**
     * Both dismissal flags are only ever set to true in this class, so once set the matching dot
     * stays hidden; nothing here resets them.
     */
    private boolean loginDotDismissed = false;
    private boolean rebateDotDismissed = false;
    /**
     * Formatted date from setCheckDate; while it is empty, isDateExpired answers false.
     */
    private String checkDate = "";

    private TicketManager() {
    }

    /**
     * The holder class builds the single instance when it is first loaded, which happens on the
     * first call here.
     */
    public synchronized static TicketManager getInstance() {
        return TicketManagerHolder.INSTANCE;
    }

    private static class TicketManagerHolder {
        private static TicketManager INSTANCE = new TicketManager();
    }

    public List<TicketActivityBean> getTicketActivities() {
        return ticketActivities;
    }

    /** Whether a ticket activity is held for this game. */
    public boolean hasTickets() {
        return ticketActivities != null && !ticketActivities.isEmpty();
    }

    /**
     * Stores a new list holding only non-null beans whose checkValid() passes; a null argument
     * clears the stored list. The beans themselves are changed in place, not copied.
     */
    public void setActivities(List<TicketActivityBean> ticketActivities, boolean fromStartRequest) {
        if (ticketActivities == null) {
            this.ticketActivities = null;
            return;
        }
        List<TicketActivityBean> validList = new ArrayList<>();
        for (TicketActivityBean ticketActivityBean : ticketActivities) {
            if (ticketActivityBean == null || !ticketActivityBean.checkValid()) {
                continue;
            }
            // Lists that do not come from the start request never show the red dot.
            if (!fromStartRequest) {
                ticketActivityBean.setShowRedDot(false);
            }
            // For the type-1 activity from the start request, unclaimed items at status 0 are
            // moved to status 2, which resetPendingTickets later turns into 1.
            if (fromStartRequest && ticketActivityBean.getActivityType() == 1) {
                if (!ticketActivityBean.isTodayAlreadyCheckInTag()) {
                    // 今天未签到，将连续领取领取的下一份，变为为签到但是不显示
                    for (TicketItemBean ticketItem : ticketActivityBean.getTicketList()) {
                        // Only the next stage is held back: with currentStage 3, the stage-4 item
                        // at status 0 becomes 2 and every other item keeps its status.
                        if (ticketItem.getStage() - ticketActivityBean.getCurrentStage() == 1 && ticketItem.getReceiveStatus() == 0) {
                            ticketItem.setReceiveStatus(2);
                        }
                    }
                } else {
                    // 今天已经签到，将连续领取领取的全部变为为签到但是不显示
                    for (TicketItemBean ticketItem : ticketActivityBean.getTicketList()) {
                        // Already checked in today: with currentStage 3, items at stages 1 to 3
                        // still at status 0 become 2, and stage 4 onward is left alone.
                        if (ticketItem.getStage() <= ticketActivityBean.getCurrentStage() && ticketItem.getReceiveStatus() == 0) {
                            ticketItem.setReceiveStatus(2);
                        }
                    }

                }
            }
            validList.add(ticketActivityBean);
        }
        this.ticketActivities = validList;
    }

    /**
     * Returns the first non-null activity with the given type, or null when the list is unset or
     * nothing matches; a later duplicate of a type is never returned.
     */
    public TicketActivityBean getActivityByType(int activityType) {
        if (this.ticketActivities == null) {
            return null;
        }
        TicketActivityBean matchedActivity = null;
        for (TicketActivityBean bean : ticketActivities) {
            if (bean == null) {
                continue;
            }
            if (bean.getActivityType() == activityType) {
                matchedActivity = bean;
                break;
            }
        }
        return matchedActivity;
    }

    /**
     * Returns the negation of DayUtils.compareDateByYMD applied to the stored date and the
     * runtime's server time; with no date stored it never reports expiry.
     */
    public boolean isDateExpired() {
        if (TextUtils.isEmpty(checkDate)) {
            return false;
        }
        return !DayUtils.compareDateByYMD(checkDate, GameRuntime.getInstance().getServerTime());
    }

    public void setCheckDate(long time) {
        checkDate = DayUtils.toDateFormat(time);
    }

    /**
     * A notice from BannerManager hides the dot outright; otherwise it shows when the type-1 or
     * type-2 activity asks for a dot and its own dismissal flag is not set.
     */
    public boolean shouldShowRedDot() {
        // 有公告时不显示红点
        if (BannerManager.getInstance().isHasNotice()) {
            return false;
        }
        // 有可领取未领取且未关闭小红点的就展示红点
        boolean isLoginShow = false;
        boolean isRebateShow = false;
        TicketActivityBean loginActivity = getActivityByType(1);
        if (!loginDotDismissed && loginActivity != null && loginActivity.isShowRedDot()) {
            isLoginShow = true;
        }
        TicketActivityBean rebateActivity = getActivityByType(2);
        if (!rebateDotDismissed && rebateActivity != null && rebateActivity.isShowRedDot()) {
            isRebateShow = true;
        }

        return isLoginShow || isRebateShow;
    }

    /**
     * While a notice is present the dismissal is not recorded, so the dot can show again once the
     * notice is gone.
     */
    public void dismissLoginDot() {
        // 有公告时不显示红点
        if (BannerManager.getInstance().isHasNotice()) {
            return;
        }
        loginDotDismissed = true;
    }

    public void dismissRebateDot() {
        // 有公告时不显示红点
        if (BannerManager.getInstance().isHasNotice()) {
            return;
        }
        rebateDotDismissed = true;
    }

    public boolean isLoginDotDismissed() {
        return loginDotDismissed;
    }

    public boolean isRebateDotDismissed() {
        return rebateDotDismissed;
    }

    /**
     * Turns every status-2 item of the type-1 activity back to status 1 and returns that activity,
     * or null when the list, the activity or its ticket list is missing. Example: statuses [1, 2,
     * 0] become [1, 1, 0].
     */
    public TicketActivityBean resetPendingTickets() {
        if (ticketActivities == null) {
            return null;
        }
        TicketActivityBean loginActivity = getActivityByType(1);
        if (loginActivity == null) {
            return null;
        }

        ArrayList<TicketItemBean> list = loginActivity.getTicketList();
        if (list == null) {
            return null;
        }
        for (TicketItemBean ticketItem : list) {
            if (ticketItem == null) {
                continue;
            }
            if (ticketItem.getReceiveStatus() == 2) {
                ticketItem.setReceiveStatus(1);
            }
        }
        return loginActivity;
    }

    public void showRebateDialog(Context context, String pkg, final String orderNo) {
        // The type-2 activity is captured now, so a later setActivities does not change which
        // activity the delayed request uses; with no such activity nothing is posted.
        final TicketActivityBean b = getActivityByType(2);
        if (b == null) {
            return;
        }
        // 调用秒出弹窗接口前延迟3秒
        MainThread.postDelayed(() -> TicketManager.this.requestAutoGrantTicket(context, pkg, b, orderNo), 3000);
    }

    private void requestAutoGrantTicket(Context context, String pkg, final TicketActivityBean ticketActivityBean, String orderNo) {
        // Checked when the delay ends, so a game activity that became invalid or paused in the
        // meantime gets no request.
        if (!GameRuntime.getInstance().isActivityValid() || GameRuntime.getInstance().mIsActivityPause) {
            return;
        }
        // Start of the 3000 ms budget that handleRebateTickets checks.
        final long startTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", GameAccountManager.getOpenId(context));
        params.put("vivoToken", GameAccountManager.getVivoToken(context));
        params.put("pkgName", pkg);
        params.put("activityId", ticketActivityBean.getActivityId());
        params.put("orderNo", orderNo);
        HttpClientFactory.create(context)
                .params(params)
                .needLogin(true)
                .url("https://api.example/api/engine/queryAutoGrantTicket")
                .responseType(RebateTicketsBean.class)
                .callback(new SimpleRequestCallback() {

                    @Override
                    public void onRequestFinish(Object response) {
                        handleRebateTickets((RebateTicketsBean) response);
                    }

                    // Errors are ignored here: no dialog is shown and nothing is retried.
                    @Override
                    public void onRequestError(int errorCode, String errorMessage) {

                    }

                    public void handleRebateTickets(RebateTicketsBean bean) {
                        // 如果请求的时候耗时大于3s，则丢弃。
                        if ((System.currentTimeMillis() - startTime) > 3000) {
                            return;
                        }
                        // 不弹框
                        if (!GameRuntime.getInstance().isActivityValid() || GameRuntime.getInstance().mIsActivityPause) {
                            return;
                        }
                        // An empty or missing ticket list shows nothing.
                        if (ListUtils.isEmpty(bean.getTicketList())) {
                            return;
                        }
                        // The dialog is attached to the runtime's current activity rather than the
                        // passed context, and it gets its data before show().
                        TicketRemindDialog dialog = new TicketRemindDialog(GameRuntime.getInstance().getActivity(), pkg);
                        dialog.setTicketData(bean.getTicketList(), ticketActivityBean);
                        dialog.show();
                    }
                }).execute();
        // Runs as soon as the request is queued, without waiting for its response.
        GameMenuListPresenter.getInstance().refreshMenuList(false);
    }

    /**
     * onReceiveDone gets true only on the 10001 error path and false on a plain successful
     * receipt.
     */
    public interface TicketReceiveListener {
        // 领取完成
        void onReceiveDone(boolean needUpdateMenu);

        // 领取失败
        void onReceiveFailed();
    }

    /**
     * ticket and constId carry the slide-verification result and are empty on a first attempt. A
     * null listener or a request already in flight only logs a warning and never calls the
     * listener.
     */
    public void requestLoginTickets(Context context, String pkg, final String activityId, final String ticketId,
                                    String ticket, String constId, final int triggerSource, final TicketReceiveListener listener) {
        if (listener == null) {
            LogUtils.logWarning("GameTicketsManager", "listener forbid null");
            return;
        }
        if (receivingLoginTickets) {
            LogUtils.logWarning("GameTicketsManager", "last receiveLoginTickets ing, interrupt");
            return;
        }
        // Set before sending; a retry from verifyAndReceive passes this same guard, so it goes out
        // only after onRequestComplete has cleared the flag.
        receivingLoginTickets = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("openid", GameAccountManager.getOpenId(context));
        map.put("vivoToken", GameAccountManager.getVivoToken(context));
        map.put("pkgName", pkg);
        map.put("activityId", activityId);
        map.put("ticketId", ticketId);
        map.put("ticket", ticket);
        map.put("constID", constId);

        HttpClientFactory.create(context)
                .params(map)
                .needLogin(true)
                .postUrl("https://api.example/api/engine/receiveLoginTicket")
                .parser(new SlideVerifyResponseParser())
                .callback(new SimpleRequestCallback() {
                    @Override
                    public void onRequestFinish(Object response) {
                        handleLoginTicketResponse((SlideVerifyBean) response);
                    }

                    @Override
                    public void onRequestComplete() {
                        receivingLoginTickets = false;
                    }


                    @Override
                    public void onRequestError(int errorCode, String errorMessage) {
                        // Non-negative codes other than 20000 are handled as server answers;
                        // negative codes and 20000 fall through to the generic error toast,
                        // reporting errorMessage. Example: -1 gets the generic toast, while 10001
                        // toasts the server message and counts as received.
                        if (errorCode >= 0 && errorCode != 20000) {
                            if (errorCode == 20002) {
                                // 获取token失败
                                ToastUtils.makeToast(context, R.string.game_ticket_login_get_error_token,
                                        Toast.LENGTH_SHORT).show();
                                listener.onReceiveFailed();
                                reportLoginTicketFail(activityId, triggerSource, errorCode, null);
                                // 尝试重新获取token
                                if (GameRuntime.getInstance().isActivityValid() && !GameRuntime.getInstance().mIsActivityPause) {
                                    // The password login opens only while the game activity is
                                    // valid and not paused; the listener has already been told of
                                    // the failure either way.
                                    GameAccountManager.toGamePwdLoginAccount(false, GameRuntime.getInstance().getActivity());
                                }
                                return;
                            }
                            // The server message is toasted for every remaining code before the
                            // branch on 10001.
                            ToastUtils.makeToast(context, errorMessage, Toast.LENGTH_SHORT).show();
                            if (errorCode == 10001) {
                                listener.onReceiveDone(true);
                                reportLoginDialogResult(activityId, triggerSource, true);
                            } else {
                                listener.onReceiveFailed();
                                // 其他情合计为 “其他失败”
                                reportLoginTicketFail(activityId, triggerSource, errorCode, null);
                            }
                            return;
                        }
                        ToastUtils.makeToast(context, R.string.game_ticket_login_get_error_tips, Toast.LENGTH_SHORT)
                                .show();
                        listener.onReceiveFailed();
                        reportLoginTicketFail(activityId, triggerSource, errorCode, errorMessage);
                    }

                    public void handleLoginTicketResponse(final SlideVerifyBean data) {
                        // A verification demand is reported as failure code 30002; the listener is
                        // not called on this path and is reached only through showSlideVerify and
                        // verifyAndReceive.
                        if (data.isShouldVerify()) {
                            showSlideVerify(context, pkg, activityId, ticketId, data, triggerSource, listener);
                            reportLoginTicketFail(activityId, triggerSource, 30002, null);
                            return;
                        }
                        ToastUtils.makeToast(context, R.string.game_ticket_login_get_tips, Toast.LENGTH_SHORT).show();
                        listener.onReceiveDone(false);
                        reportLoginDialogResult(activityId, triggerSource, false);
                    }

                }).execute();
    }

    /**
     * Fails the listener at once if the game activity is invalid or paused; otherwise opens the
     * slide-verify dialog with an orientation string and the SDK url and params from the response.
     */
    private void showSlideVerify(final Context context, final String pkg, final String activityId, final String ticketId,
                                 final SlideVerifyBean b, final int triggerSource, final TicketReceiveListener listener) {
        if (!GameRuntime.getInstance().isActivityValid() || GameRuntime.getInstance().mIsActivityPause) {
            listener.onReceiveFailed();
            LogUtils.logWarning("GameTicketsManager", "activity is finishing or pause");
            return;
        }
        Activity activity = GameRuntime.getInstance().getActivity();
        String screenOrient = GameRuntime.getInstance().isLand() ? "landscape" : "portrait";
        GameSlideVerifyDialog slideVerifyDialog = new GameSlideVerifyDialog(activity, screenOrient,
                b.getSdkUrl(), b.getSdkParams());
        // 验证完成后带着验证结果重新领取
        slideVerifyDialog.setVerifyListener((ticket, constId) ->
                TicketManager.this.verifyAndReceive(context, pkg, activityId, ticketId, triggerSource, listener, ticket, constId));
        slideVerifyDialog.show();
    }

    /**
     * An empty ticket or constId fails with the generic error toast; otherwise the same request is
     * resent with the same activity, ticket id and trigger source plus the verification values.
     */
    private void verifyAndReceive(final Context context, final String pkg, final String activityId, final String ticketId,
                                  final int triggerSource, final TicketReceiveListener listener, String ticket, String constId) {
        if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(constId)) {
            ToastUtils.makeToast(context, R.string.game_ticket_login_get_error_tips, Toast.LENGTH_SHORT).show();
            listener.onReceiveFailed();
        } else {
            requestLoginTickets(context, pkg, activityId, ticketId, ticket, constId, triggerSource, listener);
        }
    }

    // 上报登录代金券确认弹框发放成功与否
    private void reportLoginDialogResult(String activityId, int triggerSource, boolean isWrongPwd) {
        // The boolean picks the event id: true comes only from the 10001 error path, false from a
        // plain successful receipt.
        String eventId = isWrongPwd ? "00548|068" : "00560|068";
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("activity_id", activityId);
        eventParams.put("trigger_source", String.valueOf(triggerSource));
        GameReportHelper.reportSingleWithBasic(eventId, eventParams, false);
    }

    // 上报登录代金券领取失败的各种原因
    private void reportLoginTicketFail(String activityId, int triggerSource, int errorCode, String errMsg) {
        // errMsg is null on every call except the generic error path, which passes the server
        // message.
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("activity_id", activityId);
        eventParams.put("trigger_source", String.valueOf(triggerSource));
        eventParams.put("fail_reason", String.valueOf(errorCode));
        eventParams.put("err_msg", errMsg);
        GameReportHelper.reportSingleWithBasic("00549|068", eventParams, false);
    }
}
