/*
 * Records microphone audio into a temporary cache file and reports start, stop, pause, resume and
 * error events back to listener requests registered through the bridge. Every public entry point
 * only posts a message or runnable to a Handler on the constructor's looper, so all recorder work,
 * state changes and callbacks run in queue order on that one thread. A session begins with start,
 * which rebuilds the MediaRecorder, validates the request parameters, then configures and starts
 * recording; stop, pause and resume move the state field between recording, paused and stopped.
 * Errors raised before an onError listener exists are buffered and flushed once one is registered.
 */
package org.brivirel.webviewfeature.media.record;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.utils.StreamUtils;
import org.brivirel.render.jsruntime.module.JsResult;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecorder implements FeatureRegistry.Feature2 {

    /**
     * Bound to the constructor's looper; every action, notification and posted task goes through
     * it, so the fields below are only read and written on that thread.
     */
    private Handler handler;
    private static final String TAG = "Recorder";
    /**
     * Upper bound in milliseconds on the duration handed to MediaRecorder; a requested 900000 ms
     * is clamped to 600000 ms.
     */
    private static final int MAX_RECORDER_DURATION = 10 * 60 * 1000;// 10分钟
    /**
     * notifyError empties the buffer once it holds more than this many entries, so at most 11
     * undelivered messages are kept.
     */
    private static final int MAX_PENDING_ERROR = 10;

    // 内部状态机的消息
    private static final int ACTION_STOP = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_RESUME = 3;
    private static final int NOTIFY_START = 4;
    private static final int NOTIFY_STOP = 5;
    private static final int NOTIFY_PAUSE = 6;
    private static final int NOTIFY_RESUME = 7;
    /**
     * start clears queued messages by iterating every integer from ACTION_STOP up to this value,
     * so a new message code outside that range would survive a new start.
     */
    private static final int NOTIFY_ERROR = 8;

    /**
     * Sample rates in Hz accepted by startRecording; any other value fails validation with an
     * error event instead of reaching MediaRecorder.
     */
    private static final Set<Integer> SUPPORTED_SAMPLE_RATES =
            new HashSet<Integer>() {
                {
                    add(8000);
                    add(11025);
                    add(12000);
                    add(16000);
                    add(22050);
                    add(24000);
                    add(32000);
                    add(44100);
                    add(48000);
                }
            };
    private static final Set<Integer> SUPPORTED_CHANNELS =
            new HashSet<Integer>() {
                {
                    add(1);
                    add(2);
                }
            };
    /**
     * Each format key also indexes FORMAT_EXTENSIONS, OUTPUT_FORMATS and ENCODERS; a format
     * present here but missing from a map makes the Integer lookup unbox null, which
     * startRecording reports as "unknown error.".
     */
    private static final Set<String> SUPPORTED_FORMATS =
            new HashSet<String>() {
                {
                    add("3gpp");
                    add("amr_nb");
                    add("aac");
                }
            };
    private static final Map<String, String> FORMAT_EXTENSIONS =
            new HashMap<String, String>() {
                {
                    put("aac", ".aac");
                    put("3gpp", ".3gp");
                    put("amr_nb", ".amr");
                }
            };
    private static final Map<String, Integer> OUTPUT_FORMATS =
            new HashMap<String, Integer>() {
                {
                    put("aac", MediaRecorder.OutputFormat.AAC_ADTS);
                    put("3gpp", MediaRecorder.OutputFormat.THREE_GPP);
                    put("amr_nb", MediaRecorder.OutputFormat.AMR_NB);
                }
            };
    /**
     * Both 3gpp and amr_nb encode with AMR narrowband and differ only in container (THREE_GPP
     * versus AMR_NB) and file extension.
     */
    private static final Map<String, Integer> ENCODERS =
            new HashMap<String, Integer>() {
                {
                    put("aac", MediaRecorder.AudioEncoder.AAC);
                    put("3gpp", MediaRecorder.AudioEncoder.AMR_NB);
                    put("amr_nb", MediaRecorder.AudioEncoder.AMR_NB);
                }
            };

    /**
     * Replaced by a new instance on every start and set to null only by release.
     */
    private MediaRecorder recorder;
    // 保存scrap文件地址
    private File outputFile;
    private int extension;
    /**
     * Request of the most recent start; stopRecording uses its native interface to unregister the
     * lifecycle listener, so a stop works only after a session has begun.
     */
    private Request2 request;
    /**
     * Listener requests keyed by their action name such as onStart, onStop, onPause, onResume or
     * onError; a later registration of the same action replaces the earlier one.
     */
    private Map<String, Request2> requests = new HashMap<>();
    /**
     * Error messages waiting for an onError listener, delivered oldest first by notifyError.
     */
    private List<String> pendingErrors = new ArrayList<>();

    /**
     * Goes from IDLE or STOP to RECORDING in startRecording, between RECORDING and PAUSE, and from
     * either of those to STOP; nothing sets it back to IDLE.
     */
    private int state = STATE_IDLE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_STOP = 2;
    private static final int STATE_PAUSE = 3;

    /**
     * Session parameters from the last start; when a request carries no JSON params they keep
     * their previous values, which are zero and null before the first parse.
     */
    private int maxDuration;
    private int channels;
    private int sampleRate;
    private String format;
    private int encodeBitRate;

    private ActivityResultListener lifecycleListener = new ActivityResultListener() {
        @Override
        public void onPause() {
            super.onPause();
            // Only an active recording reacts to the host pausing: from API 24 (N) it is paused so
            // it can be resumed, while older releases have no MediaRecorder.pause and the session
            // is stopped. Both calls only queue a message.
            if (state == STATE_RECORDING) {
                // pause
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    AudioRecorder.this.pause();
                } else {
                    AudioRecorder.this.stop();
                }
            } else {
                Log.d(TAG, "onPause do nothing");
            }
        }
    };

    public AudioRecorder(Looper looper) {
        // Each message code maps to one private method; NOTIFY_ERROR passes null so notifyError
        // only flushes errors that are already buffered.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACTION_STOP:
                        stopRecording();
                        break;
                    case ACTION_PAUSE:
                        pauseRecording();
                        break;
                    case ACTION_RESUME:
                        resumeRecording();
                        break;
                    case NOTIFY_START:
                        notifyStarted();
                        break;
                    case NOTIFY_STOP:
                        notifyStopped();
                        break;
                    case NOTIFY_PAUSE:
                        notifyPaused();
                        break;
                    case NOTIFY_RESUME:
                        notifyResumed();
                        break;
                    case NOTIFY_ERROR:
                        notifyError(null);
                        break;
                    default:
                        break;
                }
            }
        };
        // The id returned by the registry is kept and exposed through getExtension.
        extension = FeatureRegistry.getInstance().register(this);
    }

    public void start(final Request2 request) {
        Log.d(TAG, "start");
        // A new start discards every queued action and notification left from the previous
        // session. Posted listener registrations and errors are kept.
        for (int what = ACTION_STOP; what <= NOTIFY_ERROR; what++) {
            handler.removeMessages(what);
        }
        // The request field is assigned on the handler thread rather than here, so it changes only
        // in order with other queued work.
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        AudioRecorder.this.request = request;
                        startRecording();
                    }
                });
    }

    public void stop() {
        Log.d(TAG, "stop");
        // Removing a pending stop first keeps at most one queued, so repeated calls do not run a
        // second stopRecording that would report "error state.".
        handler.removeMessages(ACTION_STOP);
        handler.sendEmptyMessage(ACTION_STOP);
    }

    public void pause() {
        Log.d(TAG, "pause");
        handler.removeMessages(ACTION_PAUSE);
        handler.sendEmptyMessage(ACTION_PAUSE);
    }

    public void resume() {
        Log.d(TAG, "resume");
        handler.removeMessages(ACTION_RESUME);
        handler.sendEmptyMessage(ACTION_RESUME);
    }

    /**
     * Unlike notifyError, which runs in place, this defers delivery to a later handler task, which
     * is how recorder callbacks and validation failures reach the onError listener.
     */
    private void reportError(final String errMsg) {
        Log.d(TAG, "onRecorderError errMsg=" + errMsg);
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        notifyError(errMsg);
                    }
                });
    }

    public void registerEventListener(final Request2 request) {
        Log.d(TAG, "registerEventListener");
        // Posted rather than stored directly so the requests map is only touched on the handler
        // thread, in order with queued starts and stops.
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        putListener(request);
                    }
                });
    }

    @Override
    public String getName() {
        return "system.recordermanager";
    }

    @Override
    public void release() {
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // An active session is stopped first so the onStop listener still gets its
                        // file before the recorder is released.
                        if (state == STATE_RECORDING || state == STATE_PAUSE) {
                            stopRecording();
                        }
                        if (recorder != null) {
                            try {
                                recorder.release();
                            } catch (final Exception e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                            recorder = null;
                        }
                    }
                });
    }

    public int getExtension() {
        return extension;
    }

    // 以下几个方法需要运行在内部状态机的handler所在线程
    private void resetRecorder() {
        Log.d(TAG, "innerResetRecorder mState=" + state);
        // Any active session is stopped first, which delivers its onStop result before the
        // recorder is replaced.
        if (state == STATE_RECORDING || state == STATE_PAUSE) {
            stopRecording();
        }
        if (recorder == null) {
            Log.d(TAG, "innerResetRecorder new MediaRecorder");
            recorder = new MediaRecorder();
        } else {
            Log.d(TAG, "innerResetRecorder reset");
            // The old instance is released rather than reset, so every session runs on a newly
            // built MediaRecorder; a release failure is only reported.
            try {
                this.recorder.release();
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                notifyError(e.getMessage());
            }
            recorder = new MediaRecorder();
        }
        // Clearing after the release step discards buffered errors from the previous session,
        // including a release failure that found no onError listener.
        pendingErrors.clear();
    }

    private void startRecording() {
        Log.d(TAG, "innerStart");
        resetRecorder();
        try {
            // 解析参数
            JSONObject jsonParams = request.getJSONParams();
            // Each missing key falls back to a default: 60000 ms duration, 2 channels, 8000 Hz,
            // 48000 bit/s and aac.
            if (jsonParams != null) {
                Log.d(TAG, "innerStart parse params");
                maxDuration = jsonParams.optInt("duration", 60000);
                channels = jsonParams.optInt("numberOfChannels", 2);
                sampleRate = jsonParams.optInt("sampleRate", 8000);
                encodeBitRate = jsonParams.optInt("encodeBitRate", 48000);
                format = jsonParams.optString("format", "aac");
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse jsonParams error ", e);
            notifyError("Parse params fail:" + e.getMessage());
            return;
        }
        // Validation failures are queued through reportError, while configuration and start
        // failures below call notifyError at once; either way state is not set to RECORDING and no
        // lifecycle listener is added.
        if (!SUPPORTED_FORMATS.contains(format)) {
            reportError("Unsupport format " + format);
            return;
        }
        if (!SUPPORTED_CHANNELS.contains(channels)) {
            reportError("Unsupport channel number " + channels);
            return;
        }
        if (!SUPPORTED_SAMPLE_RATES.contains(sampleRate)) {
            reportError("Unsupport sample rate" + sampleRate);
            return;
        }

        try {
            // MediaRecorder needs this order: audio source, then output format, then encoder, all
            // before prepare; the output path is a new temp file in the cache directory.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(OUTPUT_FORMATS.get(format));
            recorder.setAudioEncoder(ENCODERS.get(format));
            outputFile = createOutputFile(request, "audio", FORMAT_EXTENSIONS.get(format));
            recorder.setOutputFile(outputFile.getPath());
            // Example: a duration of 900000 becomes 600000, while the default 60000 passes through
            // unchanged.
            recorder.setMaxDuration(maxDuration > MAX_RECORDER_DURATION ? MAX_RECORDER_DURATION : maxDuration);
        } catch (final IllegalArgumentException ile) {
            Log.e(TAG, "setMaxDuration error ", ile);
            notifyError("setMaxDuration fail for IllegalArgumentException.");
            return;
        } catch (final IllegalStateException ise) {
            Log.e(TAG, "IllegalStateException ", ise);
            notifyError("config recorder fail for IllegalStateException.");
            return;
        } catch (final IOException e) {
            Log.e(TAG, "get ScrapFile fail : ", e);
            notifyError("get ScrapFile fail for IOException.");
            return;
        } catch (final Exception e) {
            Log.e(TAG, "unknown error : ", e);
            notifyError("unknown error.");
            return;
        }
        // channels and sampleRate were checked against the supported sets above; the bit rate is
        // passed as given.
        recorder.setAudioChannels(channels);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioEncodingBitRate(encodeBitRate);

        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                Log.e(TAG, "Error occurs when record, what=" + what + ", extra=" + extra);
                // Recorder errors are routed through reportError to the onError listener; the
                // session state is not changed here.
                if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
                    reportError("server died , extra error code : " + extra);
                } else {
                    reportError("unknown error , extra error code : " + extra);
                }
            }
        });
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Log.d(TAG, "onInfo what=" + what + " extra=" + extra);
                // Reaching the duration limit is delivered as an error event; other info codes are
                // only logged.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    reportError("reach max duration.");
                }
            }
        });
        try {
            // prepare must precede start; if either fails, the recorder stays unstarted and the
            // method returns before registering the lifecycle listener.
            recorder.prepare();
            recorder.start();
        } catch (IOException ioe) {
            Log.e(TAG, "start recorder fail for IOException.", ioe);
            notifyError("start recorder fail for IOException.");
            return;
        } catch (IllegalStateException ise) {
            Log.e(TAG, "start recorder fail for IllegalStateException.", ise);
            notifyError("start recorder fail for IllegalStateException.");
            return;
        } catch (final Exception e) {
            Log.e(TAG, "unknown error : ", e);
            notifyError("unknown error.");
            return;
        }
        // 注册activity生命周期回调
        request.getNativeInterface().addLifecycleListener(lifecycleListener);
        // NOTIFY_START is queued rather than handled in place, so onStart fires in a later handler
        // task after state is RECORDING.
        state = STATE_RECORDING;
        handler.sendEmptyMessage(NOTIFY_START);
    }

    private void stopRecording() {
        Log.d(TAG, "innerStop");
        // Stopping is valid only from RECORDING or PAUSE with a recorder present; otherwise only
        // an "error state." event is queued.
        if (recorder == null || !(state == STATE_RECORDING || state == STATE_PAUSE)) {
            reportError("error state.");
        } else {
            // 删除activity生命周期回调
            request.getNativeInterface().removeLifecycleListener(lifecycleListener);

            try {
                // Listeners are detached before stop so this recorder raises no further error or
                // info events after the session ends.
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                notifyError(e.getMessage());
            }
            // State becomes STOP and notifyStopped runs even when stop threw, in which case it
            // still tries to read the file's metadata.
            state = STATE_STOP;
            notifyStopped();
        }
    }

    private void pauseRecording() {
        Log.d(TAG, "innerPause mState=" + state + "SDK_INT=" + Build.VERSION.SDK_INT);
        // Pausing is valid only from RECORDING.
        if (recorder == null || state != STATE_RECORDING) {
            reportError("error state.");
            return;
        }

        // MediaRecorder.pause exists from API 24 (N); on older releases an error is queued and the
        // session is stopped instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                recorder.pause();
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                notifyError(e.getMessage());
            }
            // State and the onPause callback follow even if pause threw.
            state = STATE_PAUSE;
            notifyPaused();
        } else {
            reportError("System do not support pause.");
            stopRecording();
        }

    }

    private void resumeRecording() {
        Log.d(TAG, "innerResume mState=" + state + "SDK_INT=" + Build.VERSION.SDK_INT);
        // Mirror of pauseRecording: valid only from PAUSE, and below API 24 the session is
        // stopped.
        if (recorder == null || state != STATE_PAUSE) {
            reportError("error state.");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                recorder.resume();
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                notifyError(e.getMessage());
            }
            state = STATE_RECORDING;
            notifyResumed();
        } else {
            reportError("System do not support resume.");
            stopRecording();
        }
    }

    private void notifyStarted() {
        Log.d(TAG, "innerOnRecorderStart");
        // remove makes onStart one-shot, so it must be registered again for every start, while
        // onStop, onPause, onResume and onError stay registered.
        Request2 startRequest = requests.remove("onStart");
        if (startRequest != null) {
            startRequest.getCallback().callback(Response2.SUCCESS);
        } else {
            Log.d(TAG, "innerOnRecorderStart no request");
        }

    }

    private void notifyStopped() {
        Request2 stopRequest = requests.get("onStop");
        Log.d(TAG, "innerOnRecorderStop");
        // Without an onStop listener or an output file nothing is delivered and no error is
        // raised.
        if (stopRequest != null && outputFile != null) {
            // The result holds tempFilePath from the app context's internal URI, fileSize as the
            // file length in bytes, and duration as the metadata string in milliseconds, such as
            // "5230".
            String url = stopRequest.getAppContext().getInternalUri(outputFile);
            JSONObject result = new JSONObject();
            MediaMetadataRetriever mmr = null;
            FileInputStream input = null;
            try {
                mmr = new MediaMetadataRetriever();
                input = new FileInputStream(outputFile);
                mmr.setDataSource(input.getFD());
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                result.put("tempFilePath", url);
                result.put("fileSize", outputFile.length());
                result.put("duration", duration);
                Response2 response = new Response2(result);
                stopRequest.getCallback().callback(response);
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                // A metadata or callback failure becomes an error event; the finally block closes
                // the retriever and stream in every case.
                notifyError("Get Record File fail:" + e.getMessage());
            } finally {
                if (mmr != null) {
                    try { mmr.release(); } catch (IOException e) { Log.w(TAG, "release retriever", e); }
                }
                StreamUtils.closeQuietly(input);
            }
        } else {
            Log.e(TAG, "innerOnRecorderStop fail for no request or file.");
        }
    }

    private void notifyPaused() {
        Request2 pauseRequest = requests.get("onPause");
        Log.d(TAG, "innerOnRecorderPause request==null?" + (pauseRequest == null));
        if (pauseRequest != null) {
            pauseRequest.getCallback().callback(Response2.SUCCESS);
        } else {
            Log.d(TAG, "innerOnRecorderPause no request");
        }
    }

    private void notifyResumed() {
        Request2 resumeRequest = requests.get("onResume");
        Log.d(TAG, "innerOnRecorderResume");
        if (resumeRequest != null) {
            resumeRequest.getCallback().callback(Response2.SUCCESS);
        } else {
            Log.d(TAG, "innerOnRecorderResume no request");
        }
    }

    private void notifyError(String errMsg) {
        // A null message adds nothing and only flushes what is already buffered.
        if (errMsg != null) {
            Log.d(TAG, "innerOnRecorderError msg=" + errMsg);
            // Clearing happens before adding: with 11 entries buffered, a twelfth message empties
            // the list and leaves only itself.
            if (pendingErrors.size() > MAX_PENDING_ERROR) {
                Log.d(TAG, "to many pending errors : clear");
                pendingErrors.clear();
            }
            pendingErrors.add(errMsg);
        }

        Request2 errorRequest = requests.get("onError");
        Log.d(TAG, "innerOnRecorderError request==null?" + (errorRequest == null));
        // Without an onError listener the messages stay buffered until putListener registers one.
        if (errorRequest == null) {
            Log.e(TAG, "error listener do not exist.");
            return;
        }

        // Each buffered message is sent as its own response in arrival order and removed after its
        // callback returns.
        Iterator<String> iterator = pendingErrors.iterator();
        while (iterator.hasNext()) {
            JSONObject result = new JSONObject();
            try {
                result.put("errMsg", iterator.next());
            } catch (final JSONException e) {
                Log.e(TAG, "onRecorderError error : " + e.getMessage());
            }
            Response2 response = new Response2(result);
            errorRequest.getCallback().callback(response);
            iterator.remove();
        }
    }

    private void putListener(Request2 request) {
        final String listenerName = request.getAction();
        Log.d(TAG, "put " + listenerName + " listener mState=" + state);
        requests.put(listenerName, request);
        // 如果error事件提前到达，则先发送之前缓存的error事件
        if ("onError".equals(listenerName) && pendingErrors.size() > 0) {
            reportError(null);
        } else {
            Log.d(TAG, "no pending error message");
        }
    }

    private File createOutputFile(Request2 request, String prefix, String suffix) throws IOException {
        Log.d(TAG, "getScrapFile prefix=" + prefix + " suffix=" + suffix);
        // File.createTempFile inserts a unique part between prefix and suffix, giving names like
        // audio followed by digits and .aac in the app cache directory.
        return File.createTempFile(
                prefix, suffix, request.getAppContext().getCacheDir());
    }

    public void forceStop() {
        // Unlike stop, this drops every queued message and runnable, including pending starts,
        // listener registrations and error flushes, before queueing the stop; if nothing is
        // recording, stopRecording only queues "error state.".
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopRecording();
            }
        });
    }

}
