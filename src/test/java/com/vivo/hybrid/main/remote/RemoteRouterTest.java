package com.vivo.hybrid.main.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.aidl.IHybridClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteRouterTest {

    /** What the remote client was told: "code:content" per answer. */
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

    private int route(String key, String params) throws Exception {
        RemoteRequest request = RemoteRequest.fromJsonString("{\"Request_mId\":3,\"Request_mRequestKey\":\"" + key
                + "\",\"Request_mClientPkg\":\"com.example.client\",\"Request_mTimeout\":0,\"Request_mParams\":"
                + params + "}");
        Context context = RuntimeEnvironment.getApplication();
        return ResponseHolder.create(key, null).invoke(context, request, client);
    }

    @Test
    public void requestReachesItsHandlerAndTheClientHearsTheAnswer() throws Exception {
        assertEquals(0, route("checkCompatible", "{\"interfaceName\":\"checkCompatible\"}"));
        assertEquals(0, route("checkCompatible", "{\"interfaceName\":\"noSuchThing\"}"));
        assertEquals("[0:true, 0:false]", answers.toString());
    }

    @Test
    public void listWithAnEmptyItemStillAnswersItsSupportedNames() throws Exception {
        assertEquals(0, route("checkCompatibles", "{\"interfaceList\":\",checkCompatible\"}"));
        assertEquals("[0:checkCompatible]", answers.toString());
    }

    @Test
    public void handlerParametersWrittenAsNameAndTypeAreRead() throws Exception {
        assertEquals(0, route("hostProbe", "{\"label\":\"x\",\"count\":\"7\"}"));
        assertEquals("[0:x7]", answers.toString());
    }

    @Test
    public void missingRequiredParameterIsRefusedBeforeTheHandlerRuns() throws Exception {
        assertEquals(-501, route("jsStack", "{\"stackhash\":\"h\"}"));
        assertTrue(answers.isEmpty());
    }
}
