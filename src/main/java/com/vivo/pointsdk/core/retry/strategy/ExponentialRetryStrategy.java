/*
 * Doubles the configured base delay with each retry.
 */
package com.vivo.pointsdk.core.retry.strategy;

import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.core.retry.room.RetryRecord;

/**
 * 指数退避重试处理
 */
public class ExponentialRetryStrategy extends BaseRetryStrategy {

    public ExponentialRetryStrategy(ActionConfigBean.RetryStrategy retryStrategy) {
        super(retryStrategy);
    }

    @Override
    public long computeDelayTime(RetryRecord record) {
        // 重试次数影响：指数增长
        int retryCount = record.getRetryCount();
        // For retryCount 1 the shift is 0 and 2L<<0 is 2, so the delay is 2×base. Count 2 gives
        // 4×base, count 3 gives 8×base, and count 0 is treated like 1.
        long computeDelayTime = (retryCount > 0) ? retryCount - 1 : retryCount;
        long delay = retryStrategy.getDelayTime() * (2L << computeDelayTime);
        Logger.debug("ExponentialRetryStrategy", "computeDelayTime = " + delay);
        return delay;
    }
}
