package com.vivo.pointsdk.core.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.core.retry.room.RetryDatabase;
import com.vivo.pointsdk.core.retry.room.RetryRecord;
import com.vivo.pointsdk.core.retry.strategy.BaseRetryStrategy;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The points SDK's retry rules: which strategy applies to an action, and the delay each strategy
 * gives for a record's retry count.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryManagerTest {

    private static ActionConfigBean.RetryStrategy strategy(int type, long delay, long min, long max, int maxCount) {
        ActionConfigBean.RetryStrategy strategy = new ActionConfigBean.RetryStrategy();
        strategy.setRetryType(type);
        strategy.setDelayTime(delay);
        strategy.setRandomMin(min);
        strategy.setRandomMax(max);
        strategy.setMaxRetryCount(maxCount);
        return strategy;
    }

    @Before
    public void setUp() {
        PointManager.getInstance().init(RuntimeEnvironment.getApplication(), "openid-1", "token-1", "session", false);
        ActionConfigBean.ActionItem custom = new ActionConfigBean.ActionItem();
        custom.setActionId("custom");
        custom.setCustomizeRetryStrategy(strategy(3, 1000, 0, 0, 3));
        ActionConfigBean.ActionItem plain = new ActionConfigBean.ActionItem();
        plain.setActionId("plain");
        ActionConfigBean.Data data = new ActionConfigBean.Data();
        data.setActions(Arrays.asList(custom, plain));
        data.setDefaultRetryStrategy(strategy(1, 60000, 0, 0, 2));
        ActionConfigBean config = new ActionConfigBean();
        config.setData(data);
        PointManager.getInstance().getUserSession().setActionConfig(config);
    }

    private static RetryRecord awaitRecord(String actionId, int retryCount) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            RetryRecord record = RetryDatabase.getInstance().recordDao().getRecordByActionId(actionId);
            if (record != null && record.getRetryCount() == retryCount) {
                return record;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void customStrategyWinsAndBacksOffExponentially() throws Exception {
        long before = System.currentTimeMillis();
        RetryManager.getInstance().saveRetryRecord("custom", 5, false);
        RetryRecord first = awaitRecord("custom", 1);
        assertNotNull(first);
        assertEquals(3, first.getRetryType());
        assertEquals(5, first.getCount());
        long firstDelay = first.getNextTimestamp() - first.getCurrentTimestamp();
        assertEquals(2000, firstDelay);
        assertTrue(first.getCurrentTimestamp() >= before);

        RetryManager.getInstance().saveRetryRecord("custom", 5, true);
        RetryRecord second = awaitRecord("custom", 2);
        assertNotNull(second);
        assertEquals(4000, second.getNextTimestamp() - second.getCurrentTimestamp());

        RetryManager.getInstance().saveRetryRecord("plain", 2, false);
        RetryRecord plain = awaitRecord("plain", 1);
        assertNotNull(plain);
        assertEquals(1, plain.getRetryType());
        assertEquals(60000, plain.getNextTimestamp() - plain.getCurrentTimestamp());
    }

    @Test
    public void randomDelayStaysInsideItsBounds() {
        RetryRecord record = new RetryRecord("any", 1, 2, 3);
        BaseRetryStrategy random = BaseRetryStrategy.create(strategy(2, 0, 1000, 1002, 3));
        for (int i = 0; i < 50; i++) {
            long delay = random.getDelayTime(record);
            assertTrue(String.valueOf(delay), delay >= 1000 && delay <= 1002);
        }
    }
}
