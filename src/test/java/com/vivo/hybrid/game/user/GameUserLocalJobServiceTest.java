package com.vivo.hybrid.game.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32: the local reminders job is put on the job scheduler, periodic and on Wi-Fi. */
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
