package org.brivirel.webviewfeature;

import android.content.Context;
import android.media.AudioManager;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONObject;

/**
 * The "system.volume" feature: the media stream's volume as a value from 0 to 1, read
 * (getVolumeMediaValue) and set (setVolumeMediaValue, param "value") through the AudioManager.
 */
public class WebVolume extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.volume";
    protected static final String ACTION_SET_MEDIA_VALUE = "setVolumeMediaValue";
    protected static final String ACTION_GET_MEDIA_VALUE = "getVolumeMediaValue";
    protected static final String PARAM_VALUE = "value";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        AudioManager audioManager = (AudioManager) request.getSource().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        String action = request.getAction();
        if (ACTION_SET_MEDIA_VALUE.equals(action)) {
            JSONObject params = request.getParams();
            double value = params.optDouble(PARAM_VALUE, -1);
            if (!params.has(PARAM_VALUE) || value < 0 || value > 1) {
                return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "value must be in [0, 1]");
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.round(value * max), 0);
            return Response2.SUCCESS;
        }
        if (ACTION_GET_MEDIA_VALUE.equals(action)) {
            JSONObject result = new JSONObject();
            result.put(PARAM_VALUE,
                    max <= 0 ? 0 : (double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max);
            return new Response2(result);
        }
        return super.invokeInner(request);
    }
}
