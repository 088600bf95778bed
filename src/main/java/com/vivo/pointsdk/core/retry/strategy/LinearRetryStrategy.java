/*
 * Returns the configured delay unchanged, whatever the record's retry count.
 */
package com.vivo.pointsdk.core.retry.strategy;

import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.core.retry.room.RetryRecord;

/**
 * 线性重试处理
 */
public class LinearRetryStrategy extends BaseRetryStrategy {

    public LinearRetryStrategy(ActionConfigBean.RetryStrategy retryStrategy) {
        super(retryStrategy);
    }

    @Override
    public long computeDelayTime(RetryRecord record) {
        Logger.debug("LinearRetryStrategy", "computeDelayTime = " + retryStrategy.getDelayTime());
        // The same delay every time, so retries are spaced evenly from each save.
        return retryStrategy.getDelayTime();
    }
}
