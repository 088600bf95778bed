package org.brivirel.webviewfeature.media.record;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.record feature: startRecord records the microphone into a temporary aac file of the
 * app until stopRecord, and then answers startRecord with the file's tempFilePath; a second
 * startRecord while one records answers busy, stopRecord without a recording answers an error.
 */
public class Record extends WebFeatureExtension {
    private static final String TAG = "Record";
    private static final String FEATURE_NAME = "system.record";
    private static final String ACTION_START = "startRecord";
    private static final String ACTION_STOP = "stopRecord";

    private MediaRecorder recorder;
    private File outputFile;
    private Request2 startRequest;

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected synchronized Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_START.equals(action)) {
            return startRecord(request);
        } else if (ACTION_STOP.equals(action)) {
            return stopRecord();
        }
        return Response2.NO_ACTION;
    }

    private Response2 startRecord(Request2 request) {
        if (recorder != null) {
            return Response2.LAST_REQUEST_BUSY;
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            outputFile = request.getApplicationContext().createTempFile("record", ".aac");
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputFile.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start record failed", e);
            mediaRecorder.release();
            return new Response2(Response2.CODE_GENERIC_ERROR, "start record failed: " + e.getMessage());
        }
        recorder = mediaRecorder;
        startRequest = request;
        return null;
    }

    private Response2 stopRecord() throws JSONException {
        if (recorder == null) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "no recording in progress");
        }
        Response2 result;
        try {
            recorder.stop();
            JSONObject content = new JSONObject();
            content.put("tempFilePath", startRequest.getApplicationContext().getInternalUri(outputFile));
            result = new Response2(content);
        } catch (RuntimeException e) {
            Log.e(TAG, "stop record failed", e);
            result = new Response2(Response2.CODE_GENERIC_ERROR, "stop record failed: " + e.getMessage());
        } finally {
            recorder.release();
            recorder = null;
        }
        startRequest.getCallback().callback(result);
        startRequest = null;
        return Response2.SUCCESS;
    }

    @Override
    public synchronized void dispose(boolean forExitApp) {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            startRequest = null;
        }
    }
}
