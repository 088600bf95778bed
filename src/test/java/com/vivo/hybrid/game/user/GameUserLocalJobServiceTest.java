package com.vivo.hybrid.game.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.utils.MMKVUtils;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/** The local reminders job is put on the job scheduler, periodic and on Wi-Fi, from the start on. */
@RunWith(RobolectricTestRunner.class)
public class GameUserLocalJobServiceTest {

    private static JobInfo pending(Context context, boolean periodic) throws InterruptedException {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (int i = 0; i < 600; i++) {
            for (JobInfo info : scheduler.getAllPendingJobs()) {
                if (GameUserLocalJobService.class.getName().equals(info.getService().getClassName())
                        && info.isPeriodic() == periodic) {
                    return info;
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /**
     * The job is scheduled once a process, and not again within 15 minutes of the last schedule:
     * once the earlier apps' start work is done, each test's app starts as the first of a process.
     */
    @BeforeClass
    public static void noJobScheduledYet() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        ReflectionHelpers.setStaticField(GameUserLocalJobService.class, "initiated", false);
        if (MMKV.getRootDir() != null) {
            MMKVUtils.getUserLocalRequestMMKV().remove("job_scheduler_time");
        }
    }

    @After
    public void forgetTheSchedule() throws InterruptedException {
        noJobScheduledYet();
    }

    @Test
    public void theStartSchedulesThePeriodicJob() throws InterruptedException {
        assertNotNull(pending(RuntimeEnvironment.getApplication(), true));
    }

    @Test
    public void scheduleHandsThePeriodicJobToTheScheduler() throws InterruptedException {
        GameUserLocalJobService.startSchedule(RuntimeEnvironment.getApplication(), true, 0L);
        JobInfo job = pending(RuntimeEnvironment.getApplication(), true);
        assertNotNull(job);
        assertTrue(job.getIntervalMillis() >= GameUserSettings.PERIOD_BASE);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
    }

    @Test
    public void theNoonJobIsScheduledWhileThePeriodicJobIsPending() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        GameUserLocalJobService.startSchedule(context, true, 0L);
        assertNotNull(pending(context, true));
        GameUserLocalJobService.scheduleNoonJob(context);
        JobInfo noon = pending(context, false);
        assertNotNull(noon);
        assertTrue(noon.getMinLatencyMillis() > 0);
    }
}
