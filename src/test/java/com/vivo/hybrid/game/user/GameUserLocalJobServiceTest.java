package com.vivo.hybrid.game.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J32: the local reminders job is put on the job scheduler, periodic and on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class GameUserLocalJobServiceTest {

    @Test
    public void scheduleHandsThePeriodicJobToTheScheduler() {
        Context context = RuntimeEnvironment.getApplication();
        GameUserLocalJobService.startSchedule(context, true, 0L);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        JobInfo job = null;
        for (JobInfo info : jobs) {
            if (GameUserLocalJobService.class.getName().equals(info.getService().getClassName())) {
                job = info;
            }
        }
        assertTrue(job != null && job.isPeriodic());
        assertTrue(job.getIntervalMillis() >= GameUserSettings.PERIOD_BASE);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
    }
}
