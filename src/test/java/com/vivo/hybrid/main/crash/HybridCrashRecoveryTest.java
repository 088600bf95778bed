package com.vivo.hybrid.main.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.evmerel.appstore.assist.IAssistAidlInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash that the platform can mend queues the reinstall job, which asks the app store. */
@RunWith(RobolectricTestRunner.class)
public class HybridCrashRecoveryTest {

    private static final String NULL_RESOURCES = "Attempt to invoke virtual method "
            + "'android.content.res.Configuration android.content.res.Resources.getConfiguration()'"
            + " on a null object reference";

    private final List<Throwable> passedOn = new ArrayList<>();
    private Thread.UncaughtExceptionHandler saved;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        HybridCrashHandler.getInstance().init(app);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private JobInfo pendingJob() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (HybridCrashAssistService.class.getName().equals(job.getService().getClassName())) {
                return job;
            }
        }
        return null;
    }

    @Test
    public void repeatedCrashReinstallsThroughTheAppStore() {
        final List<String> installed = new ArrayList<>();
        IAssistAidlInterface.Stub store = new IAssistAidlInterface.Stub() {
            @Override
            public boolean isSecureInstallSupported() {
                return false;
            }

            @Override
            public int install(String path, boolean secure) {
                installed.add(path + "|" + secure);
                return 0;
            }

            @Override
            public boolean supportsEncryptedPath() {
                return false;
            }

            @Override
            public int silentInstall(String path, boolean encrypted) {
                return -1;
            }
        };
        ComponentName storeService = new ComponentName("com.evmerel.appstore",
                "com.evmerel.appstore.assist.StoreAssistService");
        shadowOf(app).setComponentNameAndServiceForBindService(storeService, store);

        NullPointerException crash = new NullPointerException(NULL_RESOURCES);
        HybridCrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, passedOn.size());
        assertTrue(passedOn.get(0) == crash);
        assertNotNull(pendingJob());

        // the job's work, as JobIntentService hands it to the service
        Intent work = new Intent(app, HybridCrashAssistService.class);
        work.putExtra("key_task", "task_reinstall_hybrid");
        HybridCrashAssistService service = Robolectric.buildService(HybridCrashAssistService.class)
                .create().get();
        service.onHandleWork(work);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, installed.size());
        assertEquals(app.getApplicationInfo().sourceDir + "|false", installed.get(0));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(),
                "key_reinstall_times_1.20.0.701", 0));
    }

    @Test
    public void otherCrashesAndExhaustedRepairsQueueNothing() {
        HybridCrashHandler.getInstance().uncaughtException(Thread.currentThread(),
                new IllegalStateException("something else"));
        assertNull(pendingJob());

        Settings.Global.putInt(app.getContentResolver(), "key_reinstall_times_1.20.0.701", 2);
        HybridCrashHandler.getInstance().uncaughtException(Thread.currentThread(),
                new NullPointerException(NULL_RESOURCES));
        assertNull(pendingJob());
        assertEquals(2, passedOn.size());
    }
}
