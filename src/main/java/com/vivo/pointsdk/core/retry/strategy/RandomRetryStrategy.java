/*
 * Draws a uniform random delay between the configured minimum and maximum, both included.
 */
package com.vivo.pointsdk.core.retry.strategy;

import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.core.retry.room.RetryRecord;

import java.util.Random;

/**
 * 随机上报处理
 */
public class RandomRetryStrategy extends BaseRetryStrategy {

    public RandomRetryStrategy(ActionConfigBean.RetryStrategy retryStrategy) {
        super(retryStrategy);
    }

    @Override
    public long computeDelayTime(RetryRecord record) {

        long randomMax = retryStrategy.getRandomMax();
        long randomMin = retryStrategy.getRandomMin();

        // 生成指定范围内的随机延迟时间
        Random random = new Random();
        // Example: min 1000 and max 5000 give nextInt(4001), which yields 0 to 4000, plus 1000, so
        // 1000 to 5000. A max below min makes the bound zero or less, and nextInt then throws
        // IllegalArgumentException.
        long delay = random.nextInt((int) (randomMax - randomMin + 1)) + randomMin;
        Logger.debug("RandomRetryStrategy", "computeDelayTime = " + delay);
        return delay;
    }
}
