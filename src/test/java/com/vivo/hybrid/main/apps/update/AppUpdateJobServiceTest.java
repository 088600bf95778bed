package com.vivo.hybrid.main.apps.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;

import org.brivirel.model.AppInfo;
import org.brivirel.model.b_2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J27: with an app installed, a periodic, persisted update job is scheduled for the update service. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobServiceTest {

    @Test
    public void installedAppSchedulesThePeriodicUpdateJob() throws Exception {
        // the job is scheduled once a process
        ReflectionHelpers.setStaticField(AppUpdateJobService.class, "initiated", false);
        AppInfo info = (AppInfo) b_2.b(new JSONObject("{\"package\":\"com.example.upd\",\"name\":\"Upd\",\"type\":\"app\"}"));
        AppManager.getInstance().putAppItem(AppItem.createFromInfo(info, true));
        AppUpdateJobService.schedule(RuntimeEnvironment.getApplication(), false);

        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().stream()
                .filter(j -> AppUpdateJobService.class.getName().equals(j.getService().getClassName()))
                .findFirst().orElse(null);
        assertTrue(job != null && job.isPeriodic() && job.isPersisted());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
    }
}
