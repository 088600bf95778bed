/*
 * Records microphone audio to a temporary file in the app cache and returns the file's internal
 * URI to the game. A start request first ends any running recording, then checks duration,
 * channels, sample rate, bit rate and format. It hands these to a RecordCallbackContext, which
 * builds, prepares and starts a MediaRecorder. The context is stored under the start action's key,
 * where a later stop, a game pause, a recorder error or the duration limit all find it. Stop and
 * the limit send the file's URI through the original start callback, while an error sends a
 * failure.
 */
package com.vivo.hybrid.game.feature.media;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameCallbackContext;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Callback;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRecordFeature extends CallbackHybridFeature {
    protected static final String FEATURE_NAME = "game.record";
    protected static final String ACTION_START_RECORD = "startRecord";
    protected static final String ACTION_STOP_RECORD = "stopRecord";

    protected static final String KEY_DURATION = "duration";
    protected static final String KEY_NUMBER_OF_CHANNELS = "numberOfChannels";
    protected static final String KEY_SAMPLERATE = "sampleRate";
    protected static final String KEY_ENCODE_BIT_RATE = "encodeBitRate";
    protected static final String KEY_FORMAT = "format";

    protected static final String VALUE_3GPP = "3gpp";
    protected static final String VALUE_AAC = "aac";
    protected static final String VALUE_AMR_NB = "amr_nb";

    protected static final int VALUE_CHANNEL_1 = 1;
    protected static final int VALUE_CHANNEL_2 = 2;

    protected static final int VALUE_SAMPLE_RATE_8000 = 8000;
    protected static final int VALUE_SAMPLE_RATE_16000 = 16000;
    protected static final int VALUE_SAMPLE_RATE_44100 = 44100;
    /**
     * getEncodeBitRateRange looks rows up here. The last row, keyed 0, covers any sample rate not
     * listed, including an unset one.
     */
    protected static final Integer[][] VALID_SAMPLE_RATE;

    /** Rows of {sampleRate, min encodeBitRate, max encodeBitRate} **/
    static {
        VALID_SAMPLE_RATE = new Integer[][]{
                {8000, 16000, 48000},
                {16000, 24000, 96000},
                {44100, 64000, 320000},
                {0, 16000, 320000} // default
        };
    }

    protected static final String RESULT_URI = "uri";

    private static final String TAG = "GameRecordFeature";
    private static final int RECORD_CODE_ERROR = 1;
    private static final int RECORD_CODE_REACH_LIMIT = 2;
    private static final int RECORD_CODE_STOP = 3;
    protected static int MAX_DURATION = Integer.MAX_VALUE;

    private LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onPause() {
            super.onPause();
            stopRecord();
        }
    };

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (ACTION_START_RECORD.equals(request.getAction())) {
            // Before building a new context, the stop code is sent to any existing recording
            // context.
            stopRecord();
            return startRecord(request);
        } else {
            // Any action other than startRecord is treated as a stop.
            return stopRecord();
        }
    }

    @Override
    public void dispose() {
        removeCallbackContext(ACTION_START_RECORD);
    }

    private Response startRecord(Request request) throws IOException {
        try {
            // Recording is refused with a cancel when the game is not in the foreground.
            if (!GameRuntime.getInstance().isGameFrontRunning()) {
                request.getCallback().callback(Response.CANCEL);
                return Response.CANCEL;
            }

            RecordCallbackContext callbackContext = new RecordCallbackContext(request);
            // The context is stored before register runs, so the catch blocks can remove it again
            // if checks or recorder setup fail.
            putCallbackContext(callbackContext);

            JSONObject params = request.getJSONParams();
            if (params != null) {
                int duration = 0, channels = 0,
                        encodeBitRate = 0, sampleRate = 0;
                if (hasValidNumber(params, KEY_DURATION)) {
                    duration = params.getInt(KEY_DURATION);
                    // A duration of 0 is allowed and later means no limit.
                    if (duration < 0) {
                        throw new IllegalArgumentException("illegal duration:" + duration + ",it should be greater than 0");
                    }
                }

                if (hasValidNumber(params, KEY_NUMBER_OF_CHANNELS)) {
                    channels = params.getInt(KEY_NUMBER_OF_CHANNELS);
                    if (channels != VALUE_CHANNEL_1 && channels != VALUE_CHANNEL_2) {
                        throw new IllegalArgumentException("illegal numberOfChannels:" + channels + ",it should be either 1 (mono) or 2");
                    }
                }

                if (hasValidNumber(params, KEY_SAMPLERATE)) {
                    sampleRate = params.getInt(KEY_SAMPLERATE);
                    // A sample rate of 0 or less passes here and leaves the recorder's default
                    // rate unchanged.
                    if (sampleRate > 0 && sampleRate != VALUE_SAMPLE_RATE_8000 && sampleRate != VALUE_SAMPLE_RATE_16000 && sampleRate != VALUE_SAMPLE_RATE_44100) {
                        throw new IllegalArgumentException("illegal sampleRate:" + sampleRate + ",it should be in 8000|16000|44100");
                    }
                }

                if (hasValidNumber(params, KEY_ENCODE_BIT_RATE)) {
                    encodeBitRate = params.getInt(KEY_ENCODE_BIT_RATE);
                    Integer[] range = getEncodeBitRateRange(sampleRate);
                    // With a known sample rate both bounds apply. For example, 16000 Hz with 20000
                    // fails because the row {16000, 24000, 96000} needs at least 24000. Without a
                    // sample rate only the default row's upper bound, 320000, is checked.
                    if ((sampleRate > 0 && encodeBitRate < range[1]) || encodeBitRate > range[2]) {
                        throw new IllegalArgumentException("illegal encodeBitRate:" + encodeBitRate + ",it should be in range of " + range[1] + " and " + range[2]);
                    }
                } else if (sampleRate > 0) {
                    Integer[] range = getEncodeBitRateRange(sampleRate);
                    throw new IllegalArgumentException("illegal encodeBitRate:" + encodeBitRate + ",it should be in range of " + range[1] + " and " + range[2]);
                }

                String format = params.optString(KEY_FORMAT);
                // An empty or missing format is allowed and gives 3GPP with AMR-NB.
                if (!TextUtils.isEmpty(format) && !VALUE_3GPP.equals(format) && !VALUE_AAC.equals(format)
                        && !VALUE_AMR_NB.equals(format)) {
                    throw new IllegalArgumentException("illegal format:" + format);
                }
                callbackContext.register(duration, sampleRate, channels, encodeBitRate, format);
            } else {
                callbackContext.register(0, 0, 0, 0, null);
            }
        } catch (IllegalArgumentException e) {
            // Invalid values reach the script as code 202 with the message. Other exceptions, such
            // as a non-numeric value hitting getInt or a recorder that fails to start, go through
            // getExceptionResponse. Both paths remove the stored context.
            Response error = new Response(202, e.getMessage());
            request.getCallback().callback(error);
            removeCallbackContext(ACTION_START_RECORD);
        } catch (Exception e) {
            request.getCallback().callback(getExceptionResponse(request, e));
            removeCallbackContext(ACTION_START_RECORD);
        }
        // No result is returned here; it arrives later through the callback when recording ends.
        return null;
    }

    private Response stopRecord() {
        LogUtils.logInfo(TAG, "stopRecord");
        runCallbackContext(ACTION_START_RECORD, RECORD_CODE_STOP, null);
        return Response.SUCCESS;
    }

    private File getScrapFile(Request request, String prefix, String fileType) throws IOException {
        // createTempFile makes a new, uniquely named file from the prefix and suffix in the cache
        // directory.
        return File.createTempFile(prefix, fileType, request.getApplicationContext().getCacheDir());
    }

    private JSONObject makeResult(String uri) {
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_URI, uri);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    private boolean hasValidNumber(JSONObject params, String key) {
        // A key counts as set only when it is present, not JSON null and not an empty string. A
        // present but non-numeric value still reaches getInt and throws.
        return params.has(key) && !params.isNull(key) && !"".equals(params.optString(key));
    }

    private Integer[] getEncodeBitRateRange(int sampleRate) {
        switch (sampleRate) {
            case 8000:
                return VALID_SAMPLE_RATE[0];
            case 16000:
                return VALID_SAMPLE_RATE[1];
            case 44100:
                return VALID_SAMPLE_RATE[2];
            default:
                return VALID_SAMPLE_RATE[3];
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    private class RecordCallbackContext extends GameCallbackContext {
        /**
         * Both are set by register and read when recording ends. The recorder also tells which
         * recorder events belong to this context.
         */
        MediaRecorder recorder;
        File file;

        public RecordCallbackContext(Request request) {
            super(GameRecordFeature.this, ACTION_START_RECORD, request, true);
        }

        public void register(int duration, int sampleRate, int channels,
                             int encodeBitRate, String format) throws Exception {
            // MediaRecorder needs this order: source, then output format, then encoder, then file
            // and parameters, then prepare and start. A setter called out of order throws.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            String fileType = ".3gp";
            if (!TextUtils.isEmpty(format)) {
                if (VALUE_AAC.equals(format)) {
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    fileType = ".aac";
                } else if (VALUE_AMR_NB.equals(format)) {
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    fileType = ".amr";
                } else {
                    // Only "3gpp" reaches this branch, since startRecord rejects every other
                    // non-empty value.
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }

            file = getScrapFile(mRequest, "audio", fileType);
            recorder.setOutputFile(file.getPath());

            // setMaxDuration takes milliseconds, and a zero or negative value leaves the recording
            // unlimited.
            if (duration > 0) {
                recorder.setMaxDuration(duration);
            } else {
                recorder.setMaxDuration(-1);
            }
            if (channels > 0 && channels < 3) {
                recorder.setAudioChannels(channels);
            }
            if (sampleRate > 0) {
                recorder.setAudioSamplingRate(sampleRate);
            }
            if (encodeBitRate > 0) {
                recorder.setAudioEncodingBitRate(encodeBitRate);
            }

            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    LogUtils.logWtf(TAG, "Error occurs when record, what=" + what + ", extra=" + extra);
                    callback(RECORD_CODE_ERROR, mr);
                }
            });
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // Info code 800 is the only one handled, and it is reported as reaching the
                    // limit. Other info codes are ignored.
                    if (what == 800) {
                        callback(RECORD_CODE_REACH_LIMIT, mr);
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            // The pause listener is added last, only after start has succeeded.
            GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        }

        public void unregister() {
            if (recorder != null) {
                try {
                    // stop can throw, for example when it comes very soon after start. release
                    // still runs in finally.
                    recorder.stop();
                } catch (RuntimeException e) {
                    LogUtils.logWtf(TAG, "stop recorder failed: " + e.getMessage());
                } finally {
                    recorder.release();
                }
            }
            GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
        }

        @Override
        public void callback(int code, Object cookie) {
            // Recorder events pass their own recorder as the cookie and count only if it is this
            // context's recorder. The stop code from stopRecord comes with a null cookie, so it
            // takes the second branch whenever a recorder exists.
            MediaRecorder target = (MediaRecorder) cookie;
            if (recorder == target) {
                if (code == RECORD_CODE_ERROR) {
                    mRequest.getCallback().callback(Response.ERROR);
                    // An error reports failure and removes the context without sending a URI.
                    removeCallbackContext(ACTION_START_RECORD);
                } else if (code == RECORD_CODE_REACH_LIMIT) {
                    stopAndCallback();
                }
            } else if (code == RECORD_CODE_STOP) {
                stopAndCallback();
            }
        }

        private void stopAndCallback() {
            String uriStr = mRequest.getApplicationContext().getInternalUri(file);
            // The file's size is stored in the memory cache under its URI before the result is
            // built.
            if (file != null && file.exists()) {
                DiskCacheManager.getInstance().getMemoryLruCache().put(uriStr, file.length());
            }
            JSONObject result = makeResult(uriStr);
            Response response = new Response(result);
            Callback callback = mRequest.getCallback();
            // The callback is read from the request first, and the result is sent only after the
            // context is removed.
            removeCallbackContext(ACTION_START_RECORD);
            callback.callback(response);
        }

        @Override
        public void onDestroy() {
            // Destroying the context stops and releases the recorder and removes the pause
            // listener.
            unregister();
            super.onDestroy();
        }
    }
}
