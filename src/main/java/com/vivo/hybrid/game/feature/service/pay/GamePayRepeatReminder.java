/*
 * Holds the singleton state used to catch a payment that repeats the last successful one, and to
 * report what happens around a payment start. pay checks the last recorded success and either
 * shows GamePayRepeatOsDialog or starts the real payment; recordPayResult stores a successful
 * order's values and time. Each real payment start arms a counter of five reports. Lifecycle hooks
 * and appendActivityRecord feed flags and an activity trail into reportIfNeed, which sends them
 * with a snapshot of running tasks until the counter runs out or recordPayResult clears it.
 */
package com.vivo.hybrid.game.feature.service.pay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.unionsdk.l.q;

import java.util.HashMap;
import java.util.List;

/**
 * 重复支付提醒工具类
 */
public class GamePayRepeatReminder {

    /**
     * The window, in milliseconds, after a successful payment during which an identical payment
     * triggers the dialog.
     */
    private static final long REMIND_DURATION = 1000 * 3;
    /**
     * The number of reports allowed after each real payment start.
     */
    private static final int MONITOR_MAX_COUNT = 5;
    private static final String PARAM_FROM_NEW_INTENT = "fromNewIntent";
    private static final String PARAM_START_CALLED = "startCalled";
    /**
     * Markers written before each task's top and base activity class names in the reported task
     * string.
     */
    private static final String TASK_ITEM_TOP_PREFIX = "-t-";
    private static final String TASK_ITEM_BASE_PREFIX = "-b-";

    /**
     * Set from payInfo.g() only after a successful payment, then compared with the next payment's
     * value.
     */
    private String mLastPayAmount;
    /**
     * 上次订单相关的商品名
     */
    private String mLastPayProductName;
    /**
     * 上次订单相关的商品描述
     */
    private String mLastPayProductDesc;
    /**
     * A value of 0 means no recent success, which puts the window check far outside
     * REMIND_DURATION.
     */
    private long mLastPayResultTime = 0;
    private boolean mHasAllowContinue = false;
    /**
     * The number of reportIfNeed calls that will still send a report. It is set to
     * MONITOR_MAX_COUNT on each real pay, decremented per report, and zeroed by recordPayResult.
     */
    private int mNeedReportState = 0;
    private boolean mFromNewIntent = false;
    private boolean mStartCalled = false;
    /**
     * Short class names and event strings joined together; cleared at each real pay and only grown
     * while reports remain.
     */
    private String mActivityRecord = "";

    /**
     * The holder class delays creating the instance until getInstance first loads it, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static GamePayRepeatReminder instance = new GamePayRepeatReminder();
    }

    public static GamePayRepeatReminder getInstance() {
        return Holder.instance;
    }

    private GamePayRepeatReminder() {

    }

    public void setHasAllowContinue(boolean allow) {
        mHasAllowContinue = allow;
    }

    /**
     * A touch clears the last-result time, so the next pay goes straight to payment: the current
     * time minus 0 is far above 3000 ms.
     */
    public void onTouchDown() {
        mLastPayResultTime = 0;
    }

    public void onStart() {
        // The report runs before the flag is set, so it carries the value left by the previous
        // onStart or onPause.
        reportIfNeed(2025);
        mStartCalled = true;
    }

    public void onNewIntent() {
        mFromNewIntent = true;
    }

    public void onPause() {
        mStartCalled = false;
    }

    public void pay(final Context context, final q payInfo,
            final Runnable payTask,
            final Runnable cancelTask) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                Runnable startRealPay = new Runnable() {
                    @Override
                    public void run() {
                        // The counter is armed and the trail cleared before payTask runs, so
                        // events raised while the payment starts are recorded and reported.
                        mNeedReportState = MONITOR_MAX_COUNT;
                        mActivityRecord = "";
                        payTask.run();
                    }
                };
                boolean needInterrupt = GameConfig.getInstance().getBoolean(
                        "payInterruptWhenRepeat", true);
                // Every condition must hold. For example, a success recorded at 10,000 ms and a
                // new pay at 12,500 ms differ by 2,500 ms, which is under the 3,000 ms window. If
                // the three stored values are non-empty and match payInfo.g(), h() and n(), the
                // config switch is on and nothing was confirmed earlier, the dialog appears. At
                // 13,000 ms the payment starts directly instead. Math.abs also treats a clock
                // moved backwards within the window as recent.
                if (Math.abs(System.currentTimeMillis() - mLastPayResultTime) < REMIND_DURATION
                        && !TextUtils.isEmpty(mLastPayAmount)
                        && mLastPayAmount.equals(payInfo.g())
                        && needInterrupt && !mHasAllowContinue
                        && !TextUtils.isEmpty(mLastPayProductName)
                        && mLastPayProductName.equals(payInfo.h())
                        && !TextUtils.isEmpty(mLastPayProductDesc)
                        && mLastPayProductDesc.equals(payInfo.n())
                ) {
                    new GamePayRepeatOsDialog(context, startRealPay, cancelTask).show();
                } else {
                    startRealPay.run();
                }
            }
        });
    }

    public void recordPayResult(boolean payResult, q payInfo) {
        // Any result, success or failure, stops further reports for this payment.
        mNeedReportState = 0;
        if (!payResult) {
            return;
        }
        final Runnable recordRunnable = () -> {
            mLastPayResultTime = System.currentTimeMillis();
            mLastPayAmount = payInfo.g();
            mLastPayProductName = payInfo.h();
            mLastPayProductDesc = payInfo.n();
        };
        // Runs inline on the main looper's thread, and is posted through MainThread from any other
        // thread; pay reads these fields through the same MainThread poster.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            recordRunnable.run();
        } else {
            MainThread.post(recordRunnable);
        }
    }

    public void appendActivityRecord(Activity activity, String event) {
        // Appends only while reports remain; a component without a name adds "unknown" before the
        // event.
        if (activity != null && mNeedReportState > 0) {
            ComponentName componentName = activity.getComponentName();
            if (componentName != null) {
                mActivityRecord += componentName.getShortClassName();
            } else {
                mActivityRecord += "unknown";
            }
            mActivityRecord += event;
        }
    }

    public void reportIfNeed(final int type) {
        if (mNeedReportState <= 0) {
            return;
        }
        // The flags and trail are copied before the counter drops and mFromNewIntent is cleared,
        // so the background task sends the values as they were at this call.
        final boolean fromNewIntent = mFromNewIntent;
        final boolean startCalled = mStartCalled;
        final String activityRecord = mActivityRecord;
        mNeedReportState--;
        mFromNewIntent = false;
        final long realEventTime = System.currentTimeMillis();
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                Context context = RuntimeApplicationDelegate.getInstance().getContext();
                // Without an application context no report is sent, even though the counter has
                // already dropped.
                if (context == null) {
                    return;
                }
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Reads up to five tasks. Each adds "-t-" plus the top class name and "-b-" plus
                // the base class name, so two tasks give -t-A-b-B-t-C-b-D.
                List<ActivityManager.RunningTaskInfo> runningInfo = am.getRunningTasks(5);
                StringBuilder stringBuffer = new StringBuilder();
                try {
                    if (runningInfo != null && !runningInfo.isEmpty()) {
                        for (int i = 0; i < runningInfo.size(); i++) {
                            ComponentName topActivityName = runningInfo.get(i).topActivity;
                            ComponentName baseActivityName = runningInfo.get(i).baseActivity;
                            stringBuffer
                                    .append(TASK_ITEM_TOP_PREFIX)
                                    .append(topActivityName.getClassName())
                                    .append(TASK_ITEM_BASE_PREFIX)
                                    .append(baseActivityName.getClassName());
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a task without a top activity, appends up to the
                    // first 100 characters of its message, or "error", after the task entries
                    // already written.
                    e.printStackTrace();
                    String errMsg = e.getMessage();
                    stringBuffer.append(!TextUtils.isEmpty(errMsg)
                            ? errMsg.substring(0, Math.min(errMsg.length(), 100)) : "error");
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("type", String.valueOf(type));
                map.put("err_msg", stringBuffer.toString());
                map.put("time", String.valueOf(realEventTime));
                map.put("activity_history", activityRecord);
                map.put(PARAM_FROM_NEW_INTENT, String.valueOf(fromNewIntent));
                map.put(PARAM_START_CALLED, String.valueOf(startCalled));
                GameReportHelper.reportSingleWithBasic("00489|068", map, false);
            }
        });
    }

}
