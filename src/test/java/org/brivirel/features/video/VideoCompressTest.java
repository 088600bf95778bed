package org.brivirel.features.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressTest {

    private static Request compress(String params, final List<ActionResponse> answers) {
        Request request = new Request();
        request.setAction("compressVideo");
        request.setRawParams(params);
        request.setApplicationContext(
                new ApplicationContext(RuntimeEnvironment.getApplication(), "org.example.video"));
        request.setCallback(new FeatureCallback() {
            @Override
            public void answer(ActionResponse response) {
                answers.add(response);
            }
        });
        return request;
    }

    @Test
    public void compressVideoChecksItsParamsAndFreesItsSlotWhenTheTaskEnds() throws Exception {
        Video video = new Video();
        List<ActionResponse> answers = new ArrayList<>();

        Response missing = video.invokeRequest(compress("{\"uri\":\"internal://cache/a.mp4\",\"width\":640}", answers));
        assertEquals(Response.CODE_ILLEGAL_ARGUMENT, missing.getCode());

        String params = "{\"uri\":\"internal://cache/a.mp4\",\"width\":640,\"height\":360,"
                + "\"bitrate\":800000,\"framerate\":30}";
        // Answered later through the callback: this platform build's base has no transcoder.
        assertNull(video.invokeRequest(compress(params, answers)));
        assertEquals(1, answers.size());
        assertEquals(Response.CODE_GENERIC_ERROR, answers.get(0).getCode());

        // The ended task left no busy slot behind.
        assertNull(video.invokeRequest(compress(params, answers)));
        assertEquals(2, answers.size());
    }
}
