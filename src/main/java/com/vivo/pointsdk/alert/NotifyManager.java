/*
 * Turns a task-notification record from the server into on-screen UI and listener callbacks.
 * Callers enter through showNotifyDelayed or scheduleNotify, which post work to the config thread
 * after a delay and then run prepareNotify either on that thread or on the main thread.
 * prepareNotify checks the record, picks a UI through showByType and showByUi, then sends start,
 * stop and points callbacks to the listeners held by PointManager. The UI is chosen in this order:
 * popup window, then snackbar, then toast; a snackbar whose button has no jump URL claims points
 * through collectPoints, and the request's result updates that same snackbar. Listeners, switches
 * and the user session all live in PointManager; this class keeps only its own singleton.
 */
package com.vivo.pointsdk.alert;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.vivo.pointsdk.net.RequestSender;
import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.HttpResponse;
import com.vivo.pointsdk.net.http.JsonParser;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointExecutor;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.bean.NotifyConfigBean;
import com.vivo.pointsdk.bean.ReceivePointsBean;
import com.vivo.pointsdk.bean.SdkTaskNotify;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.ActivityEventListener;
import com.vivo.pointsdk.listener.PairListener;
import com.vivo.pointsdk.listener.TimerListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 气泡显示管理类
 */
public class NotifyManager {
    private static final String TAG = "NotifyManager";
    /**
     * Created lazily by getInstance; the class has no other state.
     */
    private static NotifyManager instance;

    private NotifyManager() {
    }

    /**
     * Creates the instance on first call, taking the class lock only while the field is still
     * unset, then returns the same object on later calls.
     */
    public static NotifyManager getInstance() {
        if (instance == null) {
            synchronized (NotifyManager.class) {
                if (instance == null) {
                    instance = new NotifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * The task's own icon wins; only a task whose source is 0 and whose icon is empty falls back
     * to the toast configuration's icon, so source 1 with an empty icon returns that empty value
     * unchanged.
     */
    private String calculateNotifyIcon(SdkTaskNotify sdkTaskNotify, NotifyConfigBean.Toasts toastNotify) {
        String notifyIcon;
        notifyIcon = sdkTaskNotify.getNotifyIcon();
        // 任务来源为0 & 任务icon-空
        if (sdkTaskNotify.getTaskFrom() == 0 &&
                TextUtils.isEmpty(notifyIcon) && toastNotify != null) {
            // 获取气泡配置中维护的icon
            notifyIcon = toastNotify.getNotifyIcon();
        }
        return notifyIcon;
    }

    /**
     * 展示popwin UI
     *
     * @param actionId 上报行为id
     * @param source   上报任务来源
     * @param taskType 任务类型
     * @param pointsBean   后台返回的该任务数据
     */
    private void showPopWin(String actionId, String source, int taskType, final SdkTaskNotify pointsBean) {
        String popwinUrl = pointsBean.getPopWinUrl();

        long points = pointsBean.getPoints();

        PopWin popWin = PopWin.create(actionId, source, popwinUrl, points, pointsBean.getTaskId());

        // Button codes from the popup: 0 only logs the close, 1 hands the task's points to every
        // timer listener, and 2 forwards the popup's URL and URL type to the page-jump callback.
        PopWin.PopWinListener listener = new PopWin.PopWinListener() {
            @Override
            public void onAction(int type, final String url, final int urlType) {
                switch (type) {
                    case 0: //关闭
                        Logger.info(TAG, "popwin close clicked.");
                        break;
                    case 1: //给奖励
                        // A reward of zero or less sends no onTick, so listeners never see
                        // non-positive points from this button.
                        if (points > 0) {
                            // Listener calls are posted to the main thread because the popup
                            // callback may arrive on another thread; isSync is fixed to true for
                            // popup rewards.
                            PointManager.getInstance().postToMainThread(new Task() {
                                @Override
                                public void execute() {
                                    for (TimerListener listener : PointManager.getInstance().getPointTaskListeners()) {
                                        Logger.info(NotifyManager.TAG, "give onReceivePoints callback. points: " + points + "; isSync: " + "true" + "; callback: " + listener);
                                        listener.onTick(points, true);
                                    }
                                }
                            });
                        } else {
                            Logger.warn(TAG, "task points is not greater than 0, no callback for receiving points");
                        }
                        break;
                    case 2:
                        // The jump is skipped silently when no page-jump callback is registered;
                        // the current activity is read at the time the task runs, not when the
                        // button was pressed.
                        PointManager.getInstance().postToMainThread(new Task() {
                            @Override
                            public void execute() {
                                ActivityEventListener eventListener = PointManager.getInstance().getPageJumpCallback();

                                if (eventListener != null) {
                                    Logger.info(TAG, "popwin page jump button clicked, dest: " + url);
                                    eventListener.onActivityEvent(AppUtils.getCurrentActivity(), url, urlType);
                                }
                            }
                        });
                        break;
                }
            }
        };

        // The listener is built before this check, so a null popup simply drops it.
        if (popWin == null) {
            // check null failed.
            Logger.error(TAG, "point popwin check null. skip show.");
            return;
        }

        // taskType becomes the popup's level, which the popup's show uses before deciding whether
        // to present or cancel.
        popWin.setDuration(taskType)
                .setListener(listener)
                .show();
    }

    /**
     * Maps notifyType to a UI level: 0 gives 2, 1 gives 4, 2 gives 3; any other type shows no UI,
     * though prepareNotify still dispatches callbacks for it.
     */
    private void showByType(String actionId, String source, SdkTaskNotify sdkTaskNotify) {
        switch (sdkTaskNotify.getNotifyType()) {
            case 0:
                showByUi(actionId, source, sdkTaskNotify, 2);
                break;
            case 1:
                showByUi(actionId, source, sdkTaskNotify, 4);
                break;
            case 2:
                showByUi(actionId, source, sdkTaskNotify, 3);
                break;
        }
    }

    /**
     * Chooses the widget by which fields are present: a popup URL beats button text, and button
     * text beats plain toast content.
     */
    private void showByUi(String actionId, String source, SdkTaskNotify sdkTaskNotify, int taskType) {
        String buttonText = sdkTaskNotify.getButtonContent();
        String popWinUrl = sdkTaskNotify.getPopWinUrl();

        boolean ignoreMute = sdkTaskNotify.getIgnoreMute();

        if (!TextUtils.isEmpty(popWinUrl)) {
            // 显示PopWin
            Logger.info(TAG, "ui(" + taskType + ") prepare. use popwin.");
            showPopWin(actionId, source, taskType, sdkTaskNotify);

        } else if (!TextUtils.isEmpty(buttonText)) { // 显示SnackbarUI
            Logger.info(TAG, "ui(" + taskType + ") prepare. use Snackbar.");
            // ignoreMute lets a task bypass the mute PointManager raises after repeated negative
            // responses; the toast branch below is gated by the same snackbar mute flag.
            if (ignoreMute || !PointManager.getInstance().isSnackbarMuted()) {
                showSnackbar(actionId, source, taskType, sdkTaskNotify);
            } else {
                Logger.warn(TAG, "skip show. snackbar was restricted to be shown. too many negative responses.");
            }
        } else { //显示toast
            Logger.info(TAG, "ui(" + taskType + ") prepare. use Toast.");
            if (ignoreMute || !PointManager.getInstance().isSnackbarMuted()) {
                showToast(actionId, source, taskType, sdkTaskNotify);
            } else {
                Logger.warn(TAG, "skip show. toast was restricted to be shown. too many negative responses.");
            }
        }
    }

    /**
     * Sends the claim request when a snackbar button without a jump URL is pressed, then updates
     * the snackbar with the result; a null snackbar returns before any request is built.
     */
    private void collectPoints(final String actionId, final String source, final PointSnackBar pointSnackBar, final int type, final long points, final SdkTaskNotify pointsBean) {
        if (pointSnackBar == null) {
            return;
        }

        // openid and token are read when the button is pressed, and the same pair is later handed
        // to token-expiry listeners.
        final String openid = PointManager.getInstance().getUserSession().getOpenId();
        final String token = PointManager.getInstance().getUserSession().getToken();

        RequestSender requestSender = new RequestSender(PointManager.getInstance().getContext());
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("openid", openid);
        params.put("token", token);
        params.put("pkgName", PointManager.getInstance().getContext().getPackageName());
        // A missing actionId is only logged; the request is still sent without that parameter.
        if (!TextUtils.isEmpty(actionId)) {
            params.put("actionId", actionId);
        } else {
            Logger.error(TAG, "try collect points with null actionId.");
        }

        params.put("notifyPattern", AppUtils.getNotifyPattern());
        if (pointsBean != null) {
            params.put("taskType", String.valueOf(pointsBean.getTaskType()));
        }

        // extraInfo is added only when non-empty, so the server never receives a blank value for
        // it.
        if (pointsBean != null && !TextUtils.isEmpty(pointsBean.getExtraInfo())) {
            params.put("extraInfo", pointsBean.getExtraInfo());
        }

        requestSender.send("https://points.example/sdk/task/receive/point", params, new JsonParser<ReceivePointsBean>() {
            @Override
            public ReceivePointsBean parse(JSONObject jsonObject) throws JSONException {
                // The JSON object is turned back into a string so Gson can map the whole body onto
                // ReceivePointsBean.
                return new Gson().fromJson(jsonObject.toString(), ReceivePointsBean.class);
            }
        }, new HttpRequest.RequestCallback<ReceivePointsBean>() {

            @Override
            public void onSuccess(HttpResponse<ReceivePointsBean> response) {

                // A parsed body means success: the snackbar shows the after-claim text when data
                // is present, hides, and listeners get the points; a null body restores the
                // original notify text and reports code 209.
                ReceivePointsBean result = response.getBody();
                if (result != null) {
                    ReceivePointsBean.ReceivePointsData data = result.getData();
                    if (data != null) {
                        pointSnackBar.setBottomText(data.getAfterReceivePointContent());
                    }
                    pointSnackBar.hide();

                    if (points > 0) {
                        PointManager.getInstance().postToMainThread(new Task() {
                            @Override
                            public void execute() {
                                for (TimerListener listener : PointManager.getInstance().getPointTaskListeners()) {
                                    Logger.info(NotifyManager.TAG, "give onReceivePoints callback. points: " + points + "; isSync: " + "true" + "; callback: " + listener);
                                    listener.onTick(points, true);
                                }
                            }
                        });
                    } else {
                        Logger.warn(TAG, "task points is not greater than 0, no callback for receiving points");
                    }

                } else {
                    pointSnackBar.bindData(PointManager.getInstance().getNotifyContent(type));
                    PointReporter.report(-1, 209, 4, actionId, source);
                }


            }

            @Override
            public void onFailure(HttpResponse<ReceivePointsBean> response) {
                // errType stays -1 when there is no response at all, and that value is what gets
                // reported.
                int errType = -1;
                if (response != null) {
                    errType = response.getCode();
                }

                String errText = null;
                // Code 1018 shows the risk-user text; 1010 shows the token-expired text and passes
                // the openid and token used in this request to every token listener; any other
                // code falls back to the notify content for this type.
                switch (errType) {
                    case 1018:
                        errText = PointManager.getInstance().getRiskUserFailedText();
                        break;

                    case 1010:
                        errText = PointManager.getInstance().getUserTokenExpiredText();
                        PointManager.getInstance().postToMainThread(new Task() {
                            @Override
                            public void execute() {
                                Set<PairListener> pairListeners = PointManager.getInstance().getUserTokenCallbacks();
                                if (CollectionUtils.isNotEmpty(pairListeners)) {
                                    for (PairListener listener : pairListeners) {
                                        listener.onPair(openid, token);
                                    }
                                }
                            }
                        });

                        break;
                    default:
                        errText = PointManager.getInstance().getNotifyContent(type);
                }
                // On failure the snackbar stays up with the error text instead of hiding.
                pointSnackBar.bindData(errText);

                PointReporter.report(-1, errType, 4, actionId, source);

                Logger.error(TAG, "upload action error , code: " + errType);

            }
        }, 5);
    }

    /**
     * Returns true only when the top-snackbar switch is on, a top activity and top view exist, a
     * snackbar is already registered for that view, and either that snackbar's duration is 1 or
     * this task's source is 1; every other case returns false.
     */
    private boolean canShowOnTop(SdkTaskNotify sdkTaskNotify) {

        if (!PointManager.getInstance().isWuKongSnackbarOn()) {
            return false;
        }

        if (AppUtils.getTopActivity() == null) {
            Logger.info(TAG, "get top activity err.");
            return false;
        }

        View view = AppUtils.getTopView();
        if (view == null) {
            Logger.info(TAG, "get top view err.");
            return false;
        }

        // Snackbars are keyed by the view's toString value, so the lookup finds one only for the
        // same view object.
        PointSnackBar snackBar = SnackBarPopWinManager.getInstance().getSnackBar(view.toString());
        if (snackBar != null) {
            boolean preCanShow = snackBar.getDuration() == 1;
            boolean curCanShow = sdkTaskNotify.getTaskFrom() == 1;
            return preCanShow || curCanShow;
        }

        return false;
    }

    /**
     * Tells listeners what happened to the task: type 0 gives onStart, type 1 gives onStop, type 2
     * gives onStop and then onTick with the points; other types give no callback.
     */
    private void dispatchCallbacks(SdkTaskNotify sdkTaskNotify) {
        final int type = sdkTaskNotify.getNotifyType();
        final long points = sdkTaskNotify.getPoints();
        // isSync is true only when syncReceive equals 1. For example, type 2 with 10 points and
        // syncReceive 0 gives each listener onStop followed by onTick(10, false).
        final boolean isSync = 1 == sdkTaskNotify.getSyncReceive();

        switch (type) {
            case 0:
                PointManager.getInstance().postToMainThread(new Task() {
                    @Override
                    public void execute() {
                        for (TimerListener listener : PointManager.getInstance().getPointTaskListeners()) {
                            Logger.info(NotifyManager.TAG, "give onTaskProgress callback. callback:" + listener);
                            listener.onStart();
                        }
                    }
                });
                break;
            case 1:
                PointManager.getInstance().postToMainThread(new Task() {
                    @Override
                    public void execute() {
                        for (TimerListener listener : PointManager.getInstance().getPointTaskListeners()) {
                            Logger.info(NotifyManager.TAG, "give onTaskComplete callback. callback: " + listener);
                            listener.onStop();
                        }
                    }
                });
                break;
            case 2:
                PointManager.getInstance().postToMainThread(new Task() {
                    @Override
                    public void execute() {

                        for (TimerListener listener : PointManager.getInstance().getPointTaskListeners()) {
                            Logger.info(NotifyManager.TAG, "give onTaskComplete callback. callback: " + listener);
                            listener.onStop();

                            if (points > 0) {
                                Logger.info(NotifyManager.TAG, "give onReceivePoints callback. points: " + points + "; isSync: " + isSync + "; callback: " + listener);
                                listener.onTick(points, isSync);
                            }

                        }

                        // The warning is logged once after the loop rather than once per listener.
                        if (points <= 0) {
                            Logger.warn(TAG, "task points is not greater than 0, no callback for receiving points");
                        }


                    }
                });
                break;
        }
    }

    /**
     * 展示toast UI
     *
     * @param actionId 上报行为id
     * @param source   上报任务来源
     * @param taskType 任务类型
     * @param bean     后台返回的该任务数据
     */
    private void showToast(String actionId, String source, int taskType, SdkTaskNotify bean) {

        int notifyType = bean.getNotifyType();
        String content = bean.getNotifyContent();
        // The toast configuration is looked up by notifyType; when none exists, null color and
        // null icon are passed, leaving both to PointToast.
        NotifyConfigBean.Toasts notifyBean = PointManager.getInstance().findToasts(notifyType);

        PointToast toast = PointToast.create(content, taskType, actionId, source, bean.getTaskId());

        if (toast == null) {
            // check null failed.
            Logger.info(TAG, "point toast check null. skip show.");
            return;
        }

        toast.setBackgroundColor(notifyBean == null ? null : notifyBean.getNotifyBackColour())
                .loadIcon(notifyBean == null ? null : notifyBean.getNotifyIcon())
                .present();
    }

    /**
     * 显示UI: snackbar显示
     *
     * @param actionId 上报行为id
     * @param source   上报任务来源
     * @param taskType 任务类型
     * @param bean     后台返回的该任务数据
     */
    private void showSnackbar(final String actionId, final String source, final int taskType, final SdkTaskNotify bean) {
        // Data comes first from the server record; only colors, style version and the fallback
        // icon come from the toast configuration table.
        int notifyType = bean.getNotifyType();
        String notifyContent = bean.getNotifyContent();
        String buttonText = bean.getButtonContent();
        final long points = bean.getPoints(); //获取需要奖励的积分
        final String jumpUrl = bean.getJumpUrl(); //按钮跳转url

        /*
          气泡数据来源
          气泡数据来源： 后台返回->气泡配置表
         */
        //获取气泡配置表数据
        NotifyConfigBean.Toasts notifyBean = PointManager.getInstance().findToasts(notifyType);

        final PointSnackBar snackBar = PointSnackBar.make(notifyContent, bean.getPoints(),
                actionId, source, bean.getTaskFrom(), bean.getTaskId());
        // The flag is true only when the host package name equals one fixed name, and it only
        // changes how the button color is applied.
        final boolean isMiniVideoApp = PointManager.getInstance().getContext() == null ? false : "com.android.VideoPlayer".equals(PointManager.getInstance().getContext().getPackageName());//判断一下是否是视频app

        if (snackBar == null) {
            // check null failed.
            Logger.info(TAG, "point snackbar check null. skip show.");
            return;
        }

        final PointSnackBar.SnackBarListener listener;
        //没有跳转url时按钮用于领取积分
        boolean isClick = TextUtils.isEmpty(jumpUrl);
        if (isClick) {
            // 收集积分回调
            listener = new PointSnackBar.SnackBarListener() {
                @Override
                public void onAction() {
                    // notifyType is passed so that a failed claim can restore the content for this
                    // type.
                    collectPoints(actionId, source, snackBar, notifyType, points, bean);
                }
            };

        } else {
            //跳转回调
            listener = new PointSnackBar.SnackBarListener() {
                @Override
                public void onAction() {
                    // The snackbar is dismissed before the jump is posted, so it is gone even when
                    // no page-jump callback is registered.
                    snackBar.dismiss();

                    PointManager.getInstance().postToMainThread(new Task() {
                        @Override
                        public void execute() {

                            ActivityEventListener eventListener = PointManager.getInstance().getPageJumpCallback();
                            if (eventListener != null) {
                                Logger.info(TAG, "Snackbar page jump button clicked, dest: " + jumpUrl);
                                // The URL type passed is 1 for a deep link and 0 otherwise.
                                eventListener.onActivityEvent(AppUtils.getCurrentActivity(), jumpUrl, AppUtils.isDeepLink(jumpUrl) ? 1 : 0);
                            }
                        }
                    });
                }
            };
        }

        // 获取图标
        String logoUrl = calculateNotifyIcon(bean, notifyBean);

        // setType uses 1 for a claim button and 2 for a jump button; without a configuration entry
        // the style version is 0 for both the background and the close button.
        snackBar.setLevel(taskType)
                .setType(isClick ? 1 : 2)
                .setButtonText(buttonText) //设置按钮文字
                .setTaskImage(logoUrl, bean.getTaskFrom()) //设置logo
                .setButtonColor(notifyBean == null ? null : notifyBean.getNotifyButtonColour(), isMiniVideoApp) //设置按钮颜色
                .setButtonTextColor(notifyBean == null ? null : notifyBean.getNotifyButtonContentColour()) //设置按钮内容颜色
                .setBackgroundColor(notifyBean == null ? null : notifyBean.getNotifyBackColour(), notifyBean == null ? 0 : notifyBean.getStyleVersion()) // 设置背景颜色
                .setCloseVisible((notifyBean == null ? 0 : notifyBean.getStyleVersion()))
                .setUrl(bean.getReceivedNotifyIcon())
                .setExtra(notifyBean != null ? notifyBean.getNotifyIcon() : null)
                .setListener(listener)
                .show();
    }

    /**
     * 任务信息展示
     *
     * @param sdkTaskNotify 后台返回的该任务数据
     * @param actionId actionId 上报行为id
     * @param source 上报任务来源
     */
    public void prepareNotify(SdkTaskNotify sdkTaskNotify, String actionId, String source) {

        // The start time feeds only the cost log at the end.
        long start = SystemClock.elapsedRealtime();
        Logger.info(TAG, "prepare notify start.");

        // A null record counts as missing both popup and text, so it returns at the check below
        // and the later calls never see null.
        boolean isNotifyBeanNull = sdkTaskNotify == null;
        boolean popWinMissing = isNotifyBeanNull || TextUtils.isEmpty(sdkTaskNotify.getPopWinUrl());
        boolean textContentMissing = isNotifyBeanNull || TextUtils.isEmpty(sdkTaskNotify.getNotifyContent());

        //如果没有通知内容 且 没有弹出框 则不进行显示
        if (popWinMissing && textContentMissing) {
            // 当前没有popWin，又没有吐司信息，不显示
            Logger.warn(TAG, "skip notify, task notify check null failed.");
            return;
        }

        // When PointManager is disabled, only a record with a popup URL still shows UI; for
        // example, a disabled SDK with text but no popup URL shows nothing.
        if (!PointManager.getInstance().isEnabled() && popWinMissing) {
            // switch off. skip show ui.
            Logger.warn(TAG, "skip show notification. UI switch off.");

        } else {
            // UI 展示规则如下：
            // 1、根据后台下发notifyType,有三种显示状态type 0,1,2
            // 2、根据 popWinUrl ，显示三个按钮点击的PopWin， 优先级高于 snackbar 和 Toast
            // 3、根据 buttonContent 判断是否显示snackbar （显示可点击的snackbar 和不可点击的snackbar），优先级高于toast
            // 4、显示Toast
            showByType(actionId, source, sdkTaskNotify);

        }

        // 处理同步异步回调接口
        dispatchCallbacks(sdkTaskNotify);

        Logger.info(TAG, "prepare notify done. cost: " + AppUtils.getCostTime(start));
    }

    /**
     * When canShowOnTop finds a showable snackbar already on top, scheduling waits 5000 ms first;
     * the total wait is then 5000 ms plus delayMillis.
     */
    public void showNotifyDelayed(final SdkTaskNotify notifyBean, final String actionId, final String source, final long delayMillis) {
        // 顶部已有可显示的snackbar时，延后5秒再调度
        if (canShowOnTop(notifyBean)) {
            PointExecutor.postDelayed(new Task() {
                @Override
                public void execute() {
                    scheduleNotify(notifyBean, actionId, source, delayMillis);
                }
            }, 5000L);
        } else {
            scheduleNotify(notifyBean, actionId, source, delayMillis);
        }
    }

    public void scheduleNotify(final SdkTaskNotify notifyBean, final String actionId, final String source, final long delayMillis) {

        // The popup manager is prepared before the delay whenever the URL is non-null, even if it
        // is empty.
        if (notifyBean != null && notifyBean.getPopWinUrl() != null) {
            PopWinManager.prepare();
        }

        // After delayMillis on the config thread, a PointManager switch decides whether
        // prepareNotify runs there or is posted to the main thread.
        PointManager.getInstance().postToConfigThreadDelayed(new Task() {
            @Override
            public void execute() {
                if (PointManager.getInstance().shouldInitSnackbarOnSubThread()) {
                    try {
                        Logger.warn(TAG, "sub-thread snackbar init optimization switch on. init notify in sub-thread.");
                        NotifyManager.getInstance().prepareNotify(notifyBean, actionId, source);
                    } catch (RuntimeException re) {
                        // A RuntimeException on the config thread leads to one retry on the main
                        // thread with no delay; other throwables are not caught here.
                        Logger.error(TAG, "try call prepareNotify in sub thread failed. retry in ui thread.");
                        PointManager.getInstance().postToMainThreadDelayed(new Task() {
                            @Override
                            public void execute() {
                                NotifyManager.getInstance().prepareNotify(notifyBean, actionId, source);
                            }
                        }, 0);
                    }

                } else {
                    Logger.warn(TAG, "sub-thread snackbar init optimization switch off. init notify in ui thread.");
                    PointManager.getInstance().postToMainThreadDelayed(new Task() {
                        @Override
                        public void execute() {
                            NotifyManager.getInstance().prepareNotify(notifyBean, actionId, source);
                        }
                    }, 0);
                }
            }
        }, delayMillis);
    }

}
