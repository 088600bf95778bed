package com.vivo.hybrid.main.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.vivo.analytics.VivoDataReport;
import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The plugin-mode requests a host app's embedded quick app sends the platform. */
@RunWith(RobolectricTestRunner.class)
public class PluginRequestsTest {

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
        Context context = RuntimeEnvironment.getApplication();
        RequestExecutor.getInstance().execute(context, "client@1", "{\"Request_mId\":5,\"Request_mRequestKey\":\""
                + key + "\",\"Request_mClientPkg\":\"com.example.host\",\"Request_mTimeout\":0,"
                + "\"Request_mParams\":" + params + "}");
    }

    /** The immediate events reported so far, as the analytics log shows them. */
    private static String reported() {
        StringBuilder reported = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoDataReport")) {
            reported.append(item.msg).append('\n');
        }
        return reported.toString();
    }

    @Before
    public void setUp() {
        ReportHelper2.setReportEnabled(true);
        VivoDataReport.enableUpload(true);
        ShadowLog.clear();
        RequestExecutor.getInstance().registerClient("client@1", client, 1);
    }

    @After
    public void tearDown() {
        RequestExecutor.getInstance().clear();
    }

    /**
     * Lifecycle events: the pages an embedded app visited go out with its visit, with the stay
     * and the host; the count is cleared with the visit, so the next visit starts from none.
     */
    @Test
    public void visitReportsThePagesCountedThenStartsAfresh() {
        execute("pluginOnVisitPagesChanged", "{\"packageName\":\"com.example.game\",\"visit_pages\":4}");
        execute("pluginOnAppOutOfFront", "{\"packageName\":\"com.example.game\",\"visitTime\":1200,\"pid\":77,"
                + "\"pluginHost\":\"{\\\"packageName\\\":\\\"com.example.host\\\",\\\"type\\\":\\\"plugin\\\"}\"}");
        String first = reported();
        assertTrue(first, first.contains("00006|022"));
        assertTrue(first, first.contains("visit_pages=4"));
        assertTrue(first, first.contains("visit_duration=1200"));
        assertTrue(first, first.contains("source_pkg=com.example.host"));

        ShadowLog.clear();
        execute("pluginOnAppOutOfFront", "{\"packageName\":\"com.example.game\",\"visitTime\":300}");
        String second = reported();
        assertTrue(second, second.contains("visit_pages=0"));
        assertEquals(3, answers.size());
        assertTrue(answers.toString(), answers.get(2).startsWith("0:"));
    }

    /**
     * Statistics: an event the plugin reports goes out with the platform's engine type; one
     * without an event id is refused.
     */
    @Test
    public void pluginEventGoesOutAsThePlatformsAndOneWithoutIdIsRefused() {
        execute("pluginStatistics", "{\"reportType\":2,\"eventId\":\"00099|022\",\"jsonParams\":\"{\\\"pkg\\\":\\\"com.example.game\\\"}\"}");
        String reported = reported();
        assertTrue(reported, reported.contains("00099|022"));
        assertTrue(reported, reported.contains("engine_type=5"));
        assertTrue(reported, reported.contains("pkg=com.example.game"));

        execute("pluginStatistics", "{\"reportType\":2,\"eventId\":\"\"}");
        assertEquals("-501:eventId is empty", answers.get(1));
    }
}
