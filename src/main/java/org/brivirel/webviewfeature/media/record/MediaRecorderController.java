package org.brivirel.webviewfeature.media.record;

import android.os.Looper;

import org.brivirel.bridge.Request2;

/**
 * The recorder of system.recordermanager under the names RecorderManager calls: the AudioRecorder
 * state machine on the given looper. getRecorderObject is the recorder's id for the script,
 * registerEvent listens for an onStart ... onError event, release stops a recording in progress
 * and releases the recorder.
 */
public class MediaRecorderController extends AudioRecorder {

    public MediaRecorderController(Looper looper) {
        super(looper);
    }

    public Object getRecorderObject() {
        return getExtension();
    }

    public void registerEvent(Request2 request) {
        registerEventListener(request);
    }
}
