/*
 * Room entity for one pending retry per actionId. It holds the amount to resend, the user token it
 * belongs to, the retry count and limit, the strategy type and the next due time. RetryManager
 * creates it, changes it through incrementRetryCount, resetRetry and scheduleNext, and writes it
 * back through the DAO.
 */
package com.vivo.pointsdk.core.retry.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.vivo.pointsdk.core.PointManager;

@Entity(tableName = "retryRecords",
        indices = {@Index(value = "actionId", unique = true)}
)
public class RetryRecord {
    // A value of 0 on a new object lets Room assign the id on insert; updates and deletes match
    // rows by this id.
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    /**
     * 上报事件 actionId.
     */
    @ColumnInfo(name = "actionId")
    public String actionId;

    /**
     * 事件上传数量
     */
    @ColumnInfo(name = "count")
    public int count;

    /**
     * 用户token
     */
    @ColumnInfo(name = "token")
    public String token;

    /**
     * 重试次数
     */
    @ColumnInfo(name = "retryCount")
    public int retryCount;

    /**
     * 当前系统时间戳
     */
    @ColumnInfo(name = "currentTimestamp")
    public long currentTimestamp;


    /**
     * 下一次的上报时间戳
     */
    @ColumnInfo(name = "nextTimestamp")
    public long nextTimestamp;

    /**
     * 重试类型 1固定时间 3指数退避重试 其他随机重试
     */
    @ColumnInfo(name = "retryType")
    public int retryType;

    /**
     * 设置最大重试次数
     */
    @ColumnInfo(name = "maxRetryCount")
    public int maxRetryCount;

    // Captures the session token current at creation, which retryTask later compares. retryCount
    // starts at 1, and both timestamps stay 0 until scheduleNext is called.
    public RetryRecord(String actionId, int count, int retryType, int maxRetryCount) {
        this.actionId = actionId;
        this.token = PointManager.getInstance().getUserSession().getToken();
        this.count = count;
        this.retryCount = 1;
        this.retryType = retryType;
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * 重试次数+1
     */
    public void incrementRetryCount() {
        retryCount++;
    }

    /**
     * 重置重试次数
     *
     * @param zipSize 重新请求上报数量
     */
    public void resetRetry(int zipSize) {
        // Starts a new upload cycle with the new count, while the stored token, type and limit are
        // kept. nextTimestamp stays 0 until scheduleNext sets it again.
        retryCount = 1;
        count = zipSize;
        nextTimestamp = 0;
    }

    /**
     * 设置下一次调度时间
     *
     * @param delay 下一次调度延迟
     */
    public void scheduleNext(long delay) {
        // Example: at 1000000 ms with a delay of 5000, currentTimestamp becomes 1000000 and
        // nextTimestamp 1005000.
        currentTimestamp = System.currentTimeMillis();
        nextTimestamp = currentTimestamp + delay;
    }

    public String getActionId() {
        return actionId;
    }

    public int getCount() {
        return count;
    }

    public String getToken() {
        return token;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    public long getNextTimestamp() {
        return nextTimestamp;
    }

    public int getRetryType() {
        return retryType;
    }
}
