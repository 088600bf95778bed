package com.vivo.hybrid.main.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IBinder;

import com.vivo.hybrid.main.aidl.IHybridClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VmcsRequestTest {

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

    private void execute(String action, String params) {
        RequestExecutor.getInstance().execute(RuntimeEnvironment.getApplication(), "client@1",
                "{\"Request_mId\":7,\"Request_mRequestKey\":\"vMCS\",\"Request_mClientPkg\":\"com.example.client\","
                        + "\"Request_mTimeout\":0,\"Request_mAction\":\"" + action + "\",\"Request_mParams\":" + params + "}");
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        RequestExecutor.getInstance().clear();
    }

    /**
     * Message-centre group: the fake-notification probe and a subscription reach the message-centre
     * SDK by their action names and answer with its state, which is not ready (the start's init
     * does not end, or fails, with no message-centre service here).
     */
    @Test
    public void probeAndSubscriptionAnswerWithTheMessageCentreState() throws InterruptedException {
        // the platform's start asked the SDK to init: its worker ends that first
        java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(com.vivo.vmcssdk.SdkWorker.getInstance().looper).post(started::countDown);
        assertTrue(started.await(5, java.util.concurrent.TimeUnit.SECONDS));
        RequestExecutor.getInstance().registerClient("client@1", client, 1);
        execute("isSupportFakeNotify", "{}");
        execute("subscribe", "{\"enable\":true,\"userId\":1,\"topicType\":2,\"topic\":\"t\",\"id\":3,"
                + "\"key\":\"k\",\"pkgName\":\"com.example.app\",\"version\":1}");
        assertEquals(2, answers.size());
        assertTrue(com.vivo.vmcssdk.VmcsSdkDelegate.getInstance().getStatus() != 3);
        for (String answer : answers) {
            assertTrue(answer, answer.startsWith(com.vivo.vmcssdk.VmcsSdkDelegate.getInstance().getStatus() + ":"));
        }
    }
}
