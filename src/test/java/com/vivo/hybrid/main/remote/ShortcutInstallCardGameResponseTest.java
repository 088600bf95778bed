package com.vivo.hybrid.main.remote;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.IBinder;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.aidl.IHybridClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutInstallCardGameResponseTest {

    private final List<String> answers = new ArrayList<>();

    private final ResponseCallback client = new ResponseCallback("client@1", new IHybridClient() {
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
    }, 1);

    /** The card asks for a game's shortcut whose package holds no such icon: it hears that the icon is not found. */
    @Test
    public void cardHearsWhenTheIconIsNotFound() throws Exception {
        RuntimeApplicationDelegate.getInstance().setContext(RuntimeEnvironment.getApplication());
        RemoteRequest request = RemoteRequest.fromJsonString("{\"Request_mId\":2,"
                + "\"Request_mRequestKey\":\"shortcutInstallCardGame\",\"Request_mClientPkg\":\"com.example.card\","
                + "\"Request_mTimeout\":0,\"Request_mParams\":{\"packageName\":\"com.example.game\","
                + "\"appName\":\"Game\",\"iconUrl\":\"/logo.png\",\"channelInfo\":\"card\",\"keepLive\":false,"
                + "\"applicationId\":\"42\"}}");
        assertEquals(0, ResponseHolder.create("shortcutInstallCardGame", null)
                .invoke(RuntimeEnvironment.getApplication(), request, client));
        assertEquals("[-501:icon not found]", answers.toString());
    }
}
