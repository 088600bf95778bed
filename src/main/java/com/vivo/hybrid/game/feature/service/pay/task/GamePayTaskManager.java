/*
 * After a payment, asks the server for the player's pay-task status and shows GamePayTaskDialog
 * once for each newly reached level. handlePayTask runs on a worker thread. A successful payment
 * always queries and stamps today's date; a failed one queries only if a success was already
 * stamped today. queryPayTasks waits three seconds and skips when the game activity is invalid or
 * paused, or a request is already pending. Otherwise it posts the account ids and package. The
 * reply is rechecked against activity state and against the last level shown, kept in MMKV, before
 * the dialog is built on the main thread.
 */
package com.vivo.hybrid.game.feature.service.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DayUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GamePayTaskManager {
    private static final String TAG = "GamePayTaskManager";
    /**
     * Set just before the request and cleared in both the error and finish callbacks. A query that
     * arrives while one is pending is dropped.
     */
    boolean mHasRequest;

    /**
     * The holder class creates the single instance the first time getInstance touches it.
     */
    private static class Holder {
        private static GamePayTaskManager instance = new GamePayTaskManager();
    }

    private GamePayTaskManager() {
    }

    public static synchronized GamePayTaskManager getInstance() {
        return Holder.instance;
    }

    // 充值任务
    public void handlePayTask(Context context, String pkgName, boolean isPaySuccess) {
        // The MMKV read and write and the query scheduling happen off the caller's thread.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (isPaySuccess) {
                    queryPayTasks(context, pkgName);
                    // The stamp uses the current date from DayUtils, so only later calls on the
                    // same calendar day match it.
                    MMKVUtils.getDefaultMMKV().putString("game_pay_success_time", DayUtils.getCurrentDateByYMD());
                } else {
                    String payTime = MMKVUtils.getDefaultMMKV().getString("game_pay_success_time", "");
                    // Example: a success on day D stamps D. A failed payment later that day still
                    // queries, but a failed payment on the next day does not match and sends
                    // nothing.
                    if (!TextUtils.isEmpty(payTime) && payTime.equals(DayUtils.getCurrentDateByYMD())) {
                        queryPayTasks(context, pkgName);
                    }
                }
            }
        });
    }

    private void queryPayTasks(Context context, String pkgName) {
        // Every query is delayed 3000 ms. The activity and in-flight checks run when the delay
        // ends, not when it is scheduled.
        ScheduleWorker.postDelayed(() -> {
            if (!GameRuntime.getInstance().isActivityValid() || GameRuntime.getInstance().mIsActivityPause) {
                return;
            }

            if (mHasRequest) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            // The same openId is sent under both userId and openid.
            params.put("userId", GameAccountManager.getOpenId(context));
            params.put("openid", GameAccountManager.getOpenId(context));
            params.put("vivoToken", GameAccountManager.getVivoToken(context));
            params.put("pkgName", pkgName);
            mHasRequest = true;

            HttpClientFactory.create(context)
                    .params(params)
                    .usePost(true)
                    .url("https://quickgame.example/api/engine/queryConsumeLevel")
                    .responseType(PayTaskBean.class)
                    .callback(new SimpleRequestCallback<PayTaskBean>() {
                        @Override
                        public void onRequestError(int errorCode, String errorMessage) {
                            mHasRequest = false;
                            LogUtils.logInfo(TAG, "onRequestError");
                        }

                        @Override
                        public void onRequestFinish(PayTaskBean payTaskBean) {
                            LogUtils.logInfo(TAG, "queryPayTasks payTaskBean:" + payTaskBean);

                            // The flag is cleared before the activity check, so a paused or
                            // invalid activity cannot leave it stuck at true.
                            mHasRequest = false;
                            if (!GameRuntime.getInstance().isActivityValid() || GameRuntime.getInstance().mIsActivityPause) {
                                return;
                            }

                            // reachLevel defaults to -1 in the bean, so a reply without a level or
                            // with an empty jumpUrl shows nothing.
                            if (!TextUtils.isEmpty(payTaskBean.jumpUrl) && payTaskBean.reachLevel != -1) {
                                MainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The last level shown is stored here, or -1 if none.
                                        // Example: stored 2 and reply 2 means skip; reply 3 stores
                                        // 3 and shows the dialog. The level is stored before
                                        // show(), so a show() that bails out still counts as
                                        // shown.
                                        int hasShowPayId = MMKVUtils.getDefaultMMKV().getInt("game_pay_task_id_show", -1);
                                        LogUtils.logInfo(TAG, "queryPayTasks hasShowPayId:" + hasShowPayId +
                                                " reachLevel:" + payTaskBean.reachLevel);
                                        if (hasShowPayId != payTaskBean.reachLevel) {
                                            MMKVUtils.getDefaultMMKV().putInt("game_pay_task_id_show", payTaskBean.reachLevel);
                                            GamePayTaskDialog dialog = new GamePayTaskDialog(GameRuntime.getInstance().getActivity(), payTaskBean.jumpUrl);
                                            dialog.show();
                                        }
                                    }
                                });
                            }
                        }
                    }).request();
        }, 3000);
    }

}
