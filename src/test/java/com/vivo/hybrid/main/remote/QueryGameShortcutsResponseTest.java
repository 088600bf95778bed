package com.vivo.hybrid.main.remote;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.IBinder;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.aidl.IHybridClient;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueryGameShortcutsResponseTest {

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

    @Test
    public void gameCenterHearsForEachNamedGameWhetherItsShortcutExists() throws Exception {
        // The names travel as one string with the SDK's separator; the empty one is skipped.
        RemoteRequest request = RemoteRequest.fromJsonString("{\"Request_mId\":3,"
                + "\"Request_mRequestKey\":\"queryGameShortcuts\",\"Request_mClientPkg\":\"com.vivo.minigamecenter\","
                + "\"Request_mTimeout\":0,\"Request_mParams\":{\"pkgNames\":\"__@@__com.example.game__@@__\"}}");
        assertEquals(0, ResponseHolder.create("queryGameShortcuts", null)
                .invoke(RuntimeEnvironment.getApplication(), request, client));
        assertEquals("[0:[{\"pkgName\":\"com.example.game\",\"isExist\":false}]]", answers.toString());
    }
}
