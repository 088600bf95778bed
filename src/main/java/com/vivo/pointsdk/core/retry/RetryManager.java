/*
 * Keeps one table of failed uploads per actionId and resends them on a timer. Every database
 * access runs on one dedicated background thread through a single Handler, so saves, removals and
 * timer passes never overlap. saveRetryRecord finds a retry strategy in the session's action
 * config, creates or updates the row and stamps its next send time. The repeating retryTask,
 * started by startRetrySchedule, prunes stale rows and reports the due ones through PointManager.
 * A flag kept in ConfigCache gates the timer, and stopRetrySchedule clears that flag together with
 * the table.
 */
package com.vivo.pointsdk.core.retry;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.ConfigCache;
import com.vivo.pointsdk.utils.DateUtils2;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.core.retry.room.RetryDatabase;
import com.vivo.pointsdk.core.retry.room.RetryRecord;
import com.vivo.pointsdk.core.retry.strategy.BaseRetryStrategy;

import java.util.List;

public class RetryManager {
    /**
     * Handler bound to the Retry-Thread looper; anything posted to it runs in posting order on
     * that one thread.
     */
    private final Handler handler;

    /**
     * The thread is started before its looper is read, because HandlerThread.getLooper returns
     * null for a thread that is not yet alive.
     */
    private RetryManager() {
        HandlerThread thread = new HandlerThread("Retry-Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The holder class defers creating the instance and its thread until the first getInstance
     * call, and class initialization makes sure only one instance is built.
     */
    private static class SingletonHolder {
        private static final RetryManager instance = new RetryManager();
    }

    public static RetryManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 保存重试记录
     *
     * @param actionId actionId
     * @param zipSize  zipSize
     * @param isRetry  isRetry
     */
    public void saveRetryRecord(final String actionId, final int zipSize, final boolean isRetry) {
        // An empty actionId or a zipSize of zero or less drops the call silently. The real work
        // runs later on the retry thread, so the caller returns before anything is written.
        if (!TextUtils.isEmpty(actionId) && zipSize > 0 && handler != null) {
            handler.post(new Task() {
                @Override
                public void execute() {
                    ActionConfigBean.RetryStrategy retryStrategy = getRetryStrategy(actionId);
                    // 没有可用的重试策略时不做重试
                    if (retryStrategy == null) {
                        Logger.error("RetryManager", "retry strategy is null, actionId is" + actionId);
                        return;
                    }

                    // This has to run before the delay is computed, because the exponential
                    // strategy reads the retryCount that was just incremented or reset.
                    RetryRecord item = getOrCreateRecord(actionId, zipSize, isRetry, retryStrategy);
                    long delay = calculateDelayTime(actionId, zipSize, retryStrategy, item);
                    // Example: a delay of 60000 at now 1000000 gives nextTimestamp 1060000, which
                    // retryTask later compares with the clock.
                    item.scheduleNext(delay);

                    Logger.debug("RetryManager", "save retry record actionId = " + item.getActionId()
                            + ",item.currentTimestamp = " + item.getCurrentTimestamp() + ",item.nextTimestamp = " + item.getNextTimestamp()
                            + ",retryType = " + item.getRetryType() + ",retryCount = " + item.getRetryCount());
                    // updateRecords matches rows by primary key, so it changes only a row whose id
                    // came back from getRecordByActionId.
                    if (isRetry) {
                        RetryDatabase.getInstance().recordDao().updateRecords(item);
                    } else {
                        RetryDatabase.getInstance().recordDao().insertRecords(item);
                    }
                }
            });
        }
    }

    /**
     * Returns the first custom strategy among actions with this actionId, else the default
     * strategy. An empty action list returns null even when a default exists, which turns retry
     * off for that call.
     */
    private ActionConfigBean.RetryStrategy getRetryStrategy(String actionId) {
        // 1.优先使用 actionId 单独的重试策略配置
        List<ActionConfigBean.ActionItem> actions = PointManager.getInstance().getUserSession().getActionConfig().getData().getActions();
        if (CollectionUtils.isEmpty(actions)) {
            return null;
        }

        // An entry with this actionId but no custom strategy is skipped, so a later entry with the
        // same actionId that has one can still match.
        for (ActionConfigBean.ActionItem actionItem : actions) {
            if (actionItem != null && TextUtils.equals(actionItem.getActionId(), actionId)) {
                ActionConfigBean.RetryStrategy customizeRetryStrategy = actionItem.getCustomizeRetryStrategy();
                if (customizeRetryStrategy != null) {
                    return customizeRetryStrategy;
                }
            }
        }

        // 2.使用默认重试策略配置
        return PointManager.getInstance().getUserSession().getActionConfig().getData().getDefaultRetryStrategy();
    }

    /**
     * A new record starts at retryCount 1 with the strategy's type and limit. An existing record
     * either counts one more retry or, for a fresh upload, restarts at 1 with the new count, and
     * keeps its stored type and limit either way.
     */
    private RetryRecord getOrCreateRecord(String actionId, int zipSize, boolean isRetry, ActionConfigBean.RetryStrategy retryStrategy) {
        RetryRecord record = RetryDatabase.getInstance().recordDao().getRecordByActionId(actionId);

        if (record == null) {
            Logger.debug("RetryManager", "retry record no exist, actionId is" + actionId);
            record = new RetryRecord(actionId, zipSize, retryStrategy.getRetryType(), retryStrategy.getMaxRetryCount());
        } else {
            Logger.debug("RetryManager", "retry record exist, actionId = " + actionId + ", isRetry = " + isRetry);
            if (isRetry) {
                record.incrementRetryCount();
            } else {
                record.resetRetry(zipSize);
            }
        }
        return record;
    }

    /**
     * The strategy class is picked from the retryType in the config, not from the type stored in
     * the record.
     */
    private long calculateDelayTime(String actionId, int zipSize, ActionConfigBean.RetryStrategy retryStrategy, RetryRecord item) {
        BaseRetryStrategy baseRetryStrategy = BaseRetryStrategy.create(retryStrategy);
        return baseRetryStrategy.getDelayTime(item);
    }

    /**
     * 移除重试记录
     *
     * @param actionId actionId
     */
    public void removeRecord(final String actionId) {
        // Deletion is queued behind any earlier posted save, so a save followed by a remove for
        // the same actionId ends with no row.
        if (handler == null) {
            return;
        }
        handler.post(new Task() {
            @Override
            public void execute() {
                RetryRecord record = RetryDatabase.getInstance().recordDao().getRecordByActionId(actionId);
                if (record != null) {
                    RetryDatabase.getInstance().recordDao().deleteRecords(record);
                }
            }
        });
    }

    /**
     * 开始重试的定时任务
     */
    public void startRetrySchedule() {
        if (handler == null) {
            return;
        }
        // Nothing is posted when retry is off. Otherwise the first pass runs 60000 ms (one minute)
        // after this call.
        if (!ConfigCache.isRetryEnabled(PointManager.getInstance().getContext())) {
            Logger.info("RetryManager", "retry upload task no start");
            return;
        }
        Logger.info("RetryManager", "start retry scheduled Task");
        handler.postDelayed(retryTask, 1000 * 60);
    }

    /**
     * Each pass reposts itself unless retry has been turned off. It waits 300000 ms after a
     * background check or a wipe of an oversized table, and 60000 ms in every other case.
     */
    private final Task retryTask = new Task() {
        @Override
        public void execute() {
            Logger.debug("RetryManager", "run retry schedule task");
            // Turning retry off empties the table and ends the chain, because this branch does not
            // repost.
            if (!ConfigCache.isRetryEnabled(PointManager.getInstance().getContext())) {
                // 重试未开启时清空重试记录
                RetryDatabase.getInstance().recordDao().deleteAllRecords();
                return;
            }
            if (!AppUtils.isAppForeground()) {
                Logger.debug("RetryManager", "app in background");
                // 应用在后台时，5分钟后重新检测
                handler.postDelayed(this, 1000 * 300);
                return;
            }

            List<RetryRecord> allRecords = RetryDatabase.getInstance().recordDao().getAllRecords();
            if (CollectionUtils.isEmpty(allRecords)) {
                Logger.debug("RetryManager", "retry list is empty ");
                //重试数据为空时，1分钟后重新检测
                handler.postDelayed(this, 1000 * 60);
                return;
            }

            int size = allRecords.size();
            Logger.debug("RetryManager", "retry list size = " + size);
            // 重试数据超过20条时不再重试
            if (size > 20) {
                Logger.error("RetryManager", "retry list too large, clean!");
                //直接清理重试表
                RetryDatabase.getInstance().recordDao().deleteAllRecords();
                handler.postDelayed(this, 1000 * 300);

                return;
            }
            for (RetryRecord item : allRecords) {
                if (item == null) {
                    continue;
                }

                long time = System.currentTimeMillis();
                Logger.debug("RetryManager", "now time = " + time);
                Logger.debug("RetryManager", "retry check  actionId = " + item.getActionId()
                        + ",item.nextTimestamp = " + item.getNextTimestamp()
                        + ",retryType = " + item.getRetryCount()
                        + ",count = " + item.getCount() + ",retryCount = " + item.getRetryCount());

                // A row is kept only while its nextTimestamp falls on the same day as now, so
                // pending retries do not carry over to another day.
                if (!DateUtils2.isSameDay(item.getNextTimestamp(), time)) {
                    Logger.error("RetryManager", "actionId = " + item.getActionId() + ", record is not same day, delete!");
                    RetryDatabase.getInstance().recordDao().deleteRecords(item);
                    continue;
                }

                // Counts start at 1, so with maxRetryCount 3 the rows with retryCount 1 to 3 stay
                // and a row at 4 is deleted.
                if (item.getRetryCount() > item.maxRetryCount) {
                    Logger.error("RetryManager", "actionId = " + item.getActionId() + ", max retry count, delete!");
                    RetryDatabase.getInstance().recordDao().deleteRecords(item);
                    continue;
                }

                // A row saved under a different session token is discarded instead of being sent
                // for the current user.
                if (!TextUtils.equals(item.getToken(), PointManager.getInstance().getUserSession().getToken())) {
                    Logger.error("RetryManager", "actionId = " + item.getActionId() + ", token no match, delete!");
                    RetryDatabase.getInstance().recordDao().deleteRecords(item);
                    continue;
                }

                // Sending does not touch the row. It changes only through saveRetryRecord or
                // removeRecord, and until then it is sent again on each pass while it is still
                // due.
                if (item.getNextTimestamp() <= time) {
                    Logger.debug("RetryManager", "send retry request. actionId = " + item.getActionId()
                            + ",count = " + item.getCount() + ",isRetry = " + item.getRetryType()
                            + ",retryCount = " + item.getRetryCount());
                    PointManager.getInstance().reportEventWithCount(item.getActionId(), item.getCount());
                }

            }

            //1分钟后重新检测
            handler.postDelayed(this, 1000 * 60);
        }
    };


    /**
     * 停止重试的定时任务
     */
    public void stopRetrySchedule() {
        if (handler == null) {
            return;
        }
        // Runs on the retry thread after any work already queued. A pending retryTask is not
        // removed, but on its next run it sees the flag off, deletes all rows and does not repost.
        handler.post(new Task() {
            @Override
            public void execute() {
                ConfigCache.setRetryEnabled(PointManager.getInstance().getContext(), false);
                RetryDatabase.getInstance().recordDao().deleteAllRecords();
            }
        });
    }
}
