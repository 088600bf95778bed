package com.vivo.hybrid.game.feature.media;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Callback;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** game.microphone: the volume a game reads while the microphone is on. */
@RunWith(RobolectricTestRunner.class)
public class GameMicrophoneFeatureTest {

    /** A silent microphone (every sample zero) reads as volume 0. */
    @Test
    public void aSilentMicrophoneReportsVolumeZero() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final List<Response> answers = new ArrayList<>();
        Callback callback = new Callback(null, null, "microphone", null) {
            @Override
            public void callback(Response response) {
                answers.add(response);
            }
        };
        GameMicrophoneFeature feature = new GameMicrophoneFeature();
        try {
            feature.invokeInner(request(GameMicrophoneFeature.ACTION_REQUEST_MICROPHONE, callback));
            feature.invokeInner(request(GameMicrophoneFeature.ACTION_GET_MICROPHONE, callback));
        } finally {
            feature.invokeInner(request(GameMicrophoneFeature.ACTION_STOP_MICROPHONE, callback));
        }

        assertEquals(2, answers.size());
        assertEquals(Response.CODE_SUCCESS, answers.get(1).getCode());
        assertEquals(0d, ((JSONObject) answers.get(1).getContent()).getDouble("volume"), 0d);
    }

    private static Request request(String action, Callback callback) {
        Request request = new Request();
        request.setAction(action);
        request.setCallback(callback);
        return request;
    }
}
