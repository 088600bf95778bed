package com.vivo.hybrid.main.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.vivo.analytics.VivoDataReport;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class RemoteRequestGroupsTest {

    /** What the remote client was told: "code:content" per answer. */
    private final List<String> answers = new ArrayList<>();

    private final IHybridClient client = new IHybridClient() {
        @Override
        public void notifyBundle(String name, int code, Bundle bundle) {
            answers.add(code + ":" + bundle);
        }

        @Override
        public void notifyString(String name, int code, String content) {
            answers.add(code + ":" + content);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    private void execute(String key, String params) {
        execute(key, null, params);
    }

    private void execute(String key, String action, String params) {
        Context context = RuntimeEnvironment.getApplication();
        RequestExecutor.getInstance().execute(context, "client@1", "{\"Request_mId\":5,\"Request_mRequestKey\":\""
                + key + "\",\"Request_mClientPkg\":\"com.example.client\",\"Request_mTimeout\":0,"
                + (action == null ? "" : "\"Request_mAction\":\"" + action + "\",")
                + "\"Request_mParams\":" + params + "}");
    }

    @After
    public void tearDown() {
        RequestExecutor.getInstance().clear();
        ShadowBinder.reset();
    }

    /**
     * Game settings group: a game switch set through the remote interface is read back with the
     * others left on; an app that is neither the platform nor trusted is refused before the
     * handler runs.
     */
    @Test
    public void gameSwitchSetRemotelyIsReadBackAndAnUntrustedAppIsRefused() throws Exception {
        RequestExecutor.getInstance().registerClient("client@1", client, 1);
        execute("gameSettingsSet", "{\"key\":\"key_vibrate_set\",\"state\":\"false\"}");
        execute("gameSettingsGet", "{}");
        assertEquals("0:", answers.get(0));
        JSONObject settings = new JSONObject(answers.get(1).substring(2));
        assertFalse(settings.getBoolean("key_vibrate_set"));
        assertTrue(settings.getBoolean("key_volume_set"));

        ShadowBinder.setCallingUid(54321);
        execute("gameSettingsSet", "{\"key\":\"key_vibrate_set\",\"state\":\"true\"}");
        assertEquals("-503:non system app,can not call hybrid server", answers.get(2));
    }

    /** The platform's preferences are committed on a pool thread: the count read once it lands. */
    private static String awaitExitDialogCount(Context context, String expected) throws InterruptedException {
        for (int i = 0; i < 2000 && !expected.equals(AppPrefs.getExitDiaCount(context)); i++) {
            Thread.sleep(10);
        }
        return AppPrefs.getExitDiaCount(context);
    }

    /**
     * Shortcut prompts: the quick-app process counts the exit dialog's shows of the day in the
     * platform; the request is internal, so another app is refused.
     */
    @Test
    public void exitDialogShowsAreCountedForTheDayAndOtherAppsAreRefused() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        RequestExecutor.getInstance().registerClient("client@1", client, 1);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        execute("exitDialog", "saveExitDialogShowCount", "{}");
        assertEquals(day + "-1", awaitExitDialogCount(context, day + "-1"));
        execute("exitDialog", "saveExitDialogShowCount", "{}");
        assertEquals(day + "-2", awaitExitDialogCount(context, day + "-2"));

        ShadowBinder.setCallingUid(54321);
        execute("exitDialog", "saveExitDialogShowCount", "{}");
        assertEquals(day + "-2", awaitExitDialogCount(context, day + "-3"));
        assertEquals("-503:non system app,can not call hybrid server", answers.get(2));
    }

    /**
     * Statistics group: a quick app's count event reaches the data reporter with its params, under
     * the event id the handler gives (empty).
     */
    @Test
    public void countEventReachesTheDataReporter() throws InterruptedException {
        // The start's pool work logs the events queued so far (VivoTracker.manualReport): let it end first.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        ReportHelper2.setReportEnabled(true);
        VivoDataReport.enableUpload(true);
        ShadowLog.clear();
        RequestExecutor.getInstance().registerClient("client@1", client, 1);
        execute("recordCountEvent", "{\"pkg\":\"com.example.game\",\"category\":\"app\",\"key\":\"open\"}");
        assertEquals("0:null", answers.get(0));
        List<ShadowLog.LogItem> reported = ShadowLog.getLogsForTag("VivoDataReport");
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).msg, reported.get(0).msg.startsWith("SingleEvent{, "));
        assertTrue(reported.get(0).msg, reported.get(0).msg.contains("app_package=com.example.game"));
        assertTrue(reported.get(0).msg, reported.get(0).msg.contains("key=open"));
    }
}
