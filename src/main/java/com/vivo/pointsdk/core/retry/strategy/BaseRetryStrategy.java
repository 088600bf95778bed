/*
 * Picks a delay policy from a configured retry type and computes how long to wait before the next
 * resend of a RetryRecord; each subclass supplies computeDelayTime.
 */
package com.vivo.pointsdk.core.retry.strategy;

import android.os.Handler;
import android.os.Looper;

import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.core.retry.room.RetryRecord;

/**
 * 重试策略基类
 */
public abstract class BaseRetryStrategy {
    protected ActionConfigBean.RetryStrategy retryStrategy;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseRetryStrategy(ActionConfigBean.RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
    }

    /**
     * Type 1 gives a fixed delay and type 3 exponential backoff. Every other value, including 0 or
     * an unknown type, gives a random delay.
     */
    public static BaseRetryStrategy create(ActionConfigBean.RetryStrategy retryStrategy) {
        BaseRetryStrategy strategy;
        // 1 固定时间，3 指数退避，其他随机
        if (retryStrategy.getRetryType() == 1) {
            strategy = new LinearRetryStrategy(retryStrategy);
        } else if (retryStrategy.getRetryType() == 3) {
            strategy = new ExponentialRetryStrategy(retryStrategy);
        } else {
            strategy = new RandomRetryStrategy(retryStrategy);
        }
        return strategy;
    }

    public abstract long computeDelayTime(RetryRecord retryRecord);

    /**
     * Hands the record straight to the subclass's computation.
     */
    public long getDelayTime(RetryRecord retryRecord) {
        return computeDelayTime(retryRecord);
    }

}
