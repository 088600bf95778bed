/*
 * Exposes the microphone to game scripts as a level meter. One action opens an AudioRecord at 8000
 * Hz with 16-bit PCM, another reads one buffer and reports its level in decibels, and a third
 * stops and frees the recorder. The recorder and the isRecordering flag are the shared state, so
 * reads only work between a successful request and a stop. While recording, a lifecycle listener
 * is registered so that pausing the game stops the microphone just as the stop action does.
 */
package com.vivo.hybrid.game.feature.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMicrophoneFeature extends CallbackHybridFeature {
    protected static final String FEATURE_NAME = "game.microphone";
    protected static final String ACTION_REQUEST_MICROPHONE = "requestMicrophone";
    protected static final String ACTION_GET_MICROPHONE = "getMicrophone";
    protected static final String ACTION_STOP_MICROPHONE = "stopMicrophone";
    private static final String TAG = "GameMicrophoneFeature";
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Computed once when the class loads, from this rate, channel and encoding. It also serves as
     * the sample count of each read.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    private AudioRecord mAudioRecord;
    /**
     * Set from the moment a request claims the microphone until a stop or a failed start. It keeps
     * a second recorder from being created.
     */
    private AtomicBoolean isRecordering = new AtomicBoolean(false);
    private LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onPause() {
            super.onPause();
            stopMiscrophone();
        }
    };

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        switch (action) {
            case ACTION_REQUEST_MICROPHONE:
                return requestMiscrophone(request);
            case ACTION_GET_MICROPHONE:
                return getMiscrophone(request);
            case ACTION_STOP_MICROPHONE:
                return stopMiscrophone();
            default:
                break;
        }
        // Unknown actions fall through here and return null, not an error.
        return null;
    }

    private Response requestMiscrophone(Request request) {
        // getAndSet checks and claims in one step. A second request while recording skips setup
        // and just reports success again.
        if (!isRecordering.getAndSet(true)) {
            try {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE_IN_HZ,
                        AudioFormat.CHANNEL_IN_DEFAULT,
                        AudioFormat.ENCODING_PCM_16BIT,
                        BUFFER_SIZE);
                mAudioRecord.startRecording();
            } catch (RuntimeException e) {
                // If construction or startRecording throws, the partly built recorder is released
                // and the flag is cleared so a later request can retry. The exception still
                // reaches the caller.
                if (mAudioRecord != null) {
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
                isRecordering.set(false);
                throw e;
            }
            // The pause listener is added only on the path that created and started a recorder.
            GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        }
        request.getCallback().callback(Response.SUCCESS);
        return Response.SUCCESS;
    }

    private Response getMiscrophone(Request request) {
        if (mAudioRecord != null && isRecordering.get()) {
            short[] buffer = new short[BUFFER_SIZE];
            int audioRead = mAudioRecord.read(buffer, 0, BUFFER_SIZE);

            long checkMaxVal = 0L;
            for (int i = 0; i < BUFFER_SIZE; i++) {
                // Each square fits in an int: the largest, (-32768)^2, is 1,073,741,824, which is
                // below the int limit. The sum is kept in a long.
                checkMaxVal += (long) (buffer[i] * buffer[i]);
            }
            // This is the mean power in dB over the samples actually read. Entries past audioRead
            // stay zero, so they add nothing to the sum. For example, 1000 samples of value 100
            // give 10,000,000 / 1000 = 10,000, and 10 * log10 gives 40. Silence, an empty read or
            // a read error leaves the sum at zero, which reads as volume 0.
            double volume = checkMaxVal == 0 ? 0 : 10 * Math.log10((double) checkMaxVal / audioRead);
            JSONObject result = new JSONObject();
            try {
                result.put("volume", volume);
            } catch (JSONException e) {
                LogUtils.logWtf(TAG, " getMiscrophone error");
            }
            request.getCallback().callback(new Response(result));
        } else {
            // The script gets an error, but the method itself still returns success.
            request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, " please init requestMiscrophone"));
        }
        return Response.SUCCESS;
    }

    private Response stopMiscrophone() {
        // Stopping when nothing is recording does nothing and still reports success. Repeated
        // calls from the pause listener and the stop action therefore do no harm.
        if (mAudioRecord != null && isRecordering.get()) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
            isRecordering.set(false);
            GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
        }
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

}
