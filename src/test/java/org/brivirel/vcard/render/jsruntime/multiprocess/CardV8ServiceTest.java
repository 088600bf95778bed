package org.brivirel.vcard.render.jsruntime.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.vivo.hybrid.common.util.AppPrefs;

import org.brivirel.vcard.ipc.CardV8Listener;
import org.brivirel.vcard.ipc.CardV8Service.CardV8ServiceStub;
import org.brivirel.vcard.render.jsruntime.CardJsThread;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CardV8ServiceTest {

    private static org.brivirel.vcard.ipc.CardV8Service bind() {
        return CardV8ServiceStub.asInterface(Robolectric.buildService(CardV8Service.class)
                .create().get().onBind(new Intent()));
    }

    private static CardV8Listener hostListener() {
        return new CardV8Listener.CardV8ListenerStub() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void dispatchEvent(String method, String args) {
            }

            @Override
            public void onMessage(int handlerId, String content) {
            }

            @Override
            public String invokeWithResult(String method, String params) {
                return null;
            }

            @Override
            public void onScriptError(String message, String stack) {
            }

            @Override
            public void onOpenIntent(String type, Intent intent) {
            }
        };
    }

    @After
    public void resetCaller() {
        ShadowBinder.reset();
    }

    /**
     * A card host registers its runtime with the card script service through the binder; the
     * launcher host's process id is kept at each register, and a sixth new process within two
     * minutes of the oldest kept one turns atomic cards off.
     */
    @Test
    public void launcherRestartingTooOftenDisablesAtomicCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.brivirel.vcard.ipc.CardV8Service service = bind();
        AppPrefs.setEnableAtomicCard(app, true);
        String instanceId = "1_com.evmerel.launcher2_7:card";
        CardV8Listener listener = hostListener();

        for (int pid = 100; pid < 105; pid++) {
            ShadowBinder.setCallingPid(pid);
            service.registerJsRuntime(instanceId, listener);
        }
        assertTrue(AppPrefs.isEnableAtomicCard(app));
        ShadowBinder.setCallingPid(105);
        assertEquals(1, service.registerJsRuntime(instanceId, listener) & 1);
        assertFalse(AppPrefs.isEnableAtomicCard(app));
        V8RuntimeManager.getInstance().getRuntime("", instanceId).shutDown(0);
    }

    /**
     * A card's JS thread given the script service as its card view gives it: the stand-in engine
     * refuses each script and its error is reported to the card's onError; that report, refused in
     * turn, is not reported again.
     */
    @Test
    public void aRefusedErrorReportIsNotReportedAgain() throws Exception {
        CardJsThread thread = (CardJsThread) org.brivirel.vcard.render.jsruntime.V8RuntimeManager
                .getInstance().obtainJsThread(RuntimeEnvironment.getApplication());
        thread.setV8Service(bind(), true);
        Thread.sleep(1000);
        int errors = 0;
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("v8Process.V8ServiceThread")) {
            if ("onV8Exception:".equals(item.msg)) {
                if (item.throwable.getMessage().contains("notifyAppError(")) {
                    reports++;
                } else {
                    errors++;
                }
            }
        }
        thread.shutdown(0);
        assertTrue(errors + " errors, " + reports + " reports", errors > 0 && reports <= errors);
    }
}
