package org.brivirel.webviewfeature.audio;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.app.WebUriUtils;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.backgroundaudio feature: the app's one background player, an InnerAudioContext over
 * the system MediaPlayer. playBackgroundAudio (dataUrl) plays a source, pause/seek/stop act on it,
 * getBackgroundAudioPlayerState tells its status (0 paused, 1 playing, 2 no source), position,
 * duration and source; getBackgroundAudioManager and its play, pause, seek (position in seconds),
 * stop do the same for the manager object. Each on* action adds a listener of that event; every
 * listener of an event hears it.
 */
public class BackgroundAudio extends WebFeatureExtension implements
        InnerAudioContext.OnPlayListener, InnerAudioContext.OnPauseListener,
        InnerAudioContext.OnStopListener, InnerAudioContext.OnEndedListener,
        InnerAudioContext.OnErrorListener, InnerAudioContext.OnSeekListener,
        InnerAudioContext.OnSeekingListener, InnerAudioContext.OnTimeUpdateListener,
        InnerAudioContext.OnWaitingListener, InnerAudioContext.OnCanplayListener {

    private static final String ACTION_PLAY_BACKGROUND = "playBackgroundAudio";
    private static final String ACTION_PAUSE_BACKGROUND = "pauseBackgroundAudio";
    private static final String ACTION_SEEK_BACKGROUND = "seekBackgroundAudio";
    private static final String ACTION_STOP_BACKGROUND = "stopBackgroundAudio";
    private static final String ACTION_GET_STATE = "getBackgroundAudioPlayerState";
    private static final String ACTION_GET_MANAGER = "getBackgroundAudioManager";
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_SEEK = "seek";
    private static final String ACTION_STOP = "stop";

    private static final String EVENT_PLAY = "onPlay";
    private static final String EVENT_PAUSE = "onPause";
    private static final String EVENT_STOP = "onStop";
    private static final String EVENT_ENDED = "onEnded";
    private static final String EVENT_ERROR = "onError";
    private static final String EVENT_SEEKED = "onSeeked";
    private static final String EVENT_SEEKING = "onSeeking";
    private static final String EVENT_TIME_UPDATE = "onTimeUpdate";
    private static final String EVENT_WAITING = "onWaiting";
    private static final String EVENT_CANPLAY = "onCanplay";
    /** The old API's events, which the matching manager events reach too. */
    private static final String EVENT_BACKGROUND_PLAY = "onBackgroundAudioPlay";
    private static final String EVENT_BACKGROUND_PAUSE = "onBackgroundAudioPause";
    private static final String EVENT_BACKGROUND_STOP = "onBackgroundAudioStop";

    private InnerAudioContext audioContext;
    private final Map<String, List<Request2>> listeners = new HashMap<>();

    @Override
    public String getFeatureName() {
        return "system.backgroundaudio";
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (action.startsWith("on")) {
            addListener(action, request);
            return null;
        }
        InnerAudioContext context = getAudioContext(request);
        switch (action) {
            case ACTION_GET_MANAGER:
                return new Response2(getFeatureName());
            case ACTION_PLAY_BACKGROUND:
                return play(request, context, optParams(request).optString("dataUrl"));
            case ACTION_PLAY:
                return play(request, context, optParams(request).optString("src"));
            case ACTION_PAUSE_BACKGROUND:
            case ACTION_PAUSE:
                context.pause();
                return Response2.SUCCESS;
            case ACTION_SEEK_BACKGROUND:
            case ACTION_SEEK:
                context.seek((long) (optParams(request).optDouble("position", 0) * 1000));
                return Response2.SUCCESS;
            case ACTION_STOP_BACKGROUND:
            case ACTION_STOP:
                context.stop();
                return Response2.SUCCESS;
            case ACTION_GET_STATE:
                return getState(context);
            default:
                return Response2.NO_ACTION;
        }
    }

    private JSONObject optParams(Request2 request) throws JSONException {
        String raw = request.getRawParams();
        return TextUtils.isEmpty(raw) ? new JSONObject() : new JSONObject(raw);
    }

    private synchronized InnerAudioContext getAudioContext(Request2 request) {
        if (audioContext == null) {
            audioContext = new InnerAudioContext(
                    request.getApplicationContext().getContext().getApplicationContext(), false);
            audioContext.setOnPlayListener(this);
            audioContext.setOnPauseListener(this);
            audioContext.setOnStopListener(this);
            audioContext.setOnEndedListener(this);
            audioContext.setOnErrorListener(this);
            audioContext.setOnSeekListener(this);
            audioContext.setOnSeekingListener(this);
            audioContext.setOnTimeUpdateListener(this);
            audioContext.setOnBufferingListener(this);
            audioContext.setOnCanplayListener(this);
        }
        return audioContext;
    }

    /** Plays src when given (else the current source again). */
    private Response2 play(Request2 request, InnerAudioContext context, String src) {
        if (!TextUtils.isEmpty(src)) {
            Uri uri = WebUriUtils.tryParseUri(request, src);
            if (uri == null) {
                return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "can not resolve src " + src);
            }
            context.setSrc(uri);
        } else if (context.getSrc() == null) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "no audio source");
        }
        context.play();
        return Response2.SUCCESS;
    }

    private Response2 getState(InnerAudioContext context) throws JSONException {
        JSONObject state = new JSONObject();
        Uri src = context.getSrc();
        int status = src == null ? 2 : (context.getPaused() ? 0 : 1);
        state.put("status", status);
        state.put("duration", context.getDuration() < 0 ? 0 : context.getDuration() / 1000);
        state.put("currentPosition", context.getCurrentTime() / 1000f);
        state.put("dataUrl", src == null ? "" : src.toString());
        return new Response2(state);
    }

    private synchronized void addListener(String event, Request2 request) {
        List<Request2> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        list.add(request);
    }

    private void dispatch(String event, Response2 response) {
        List<Request2> targets;
        synchronized (this) {
            List<Request2> list = listeners.get(event);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (Request2 request : targets) {
            request.getCallback().callback(response);
        }
    }

    @Override
    public void onPlay() {
        dispatch(EVENT_PLAY, Response2.SUCCESS);
        dispatch(EVENT_BACKGROUND_PLAY, Response2.SUCCESS);
    }

    @Override
    public void onPause() {
        dispatch(EVENT_PAUSE, Response2.SUCCESS);
        dispatch(EVENT_BACKGROUND_PAUSE, Response2.SUCCESS);
    }

    @Override
    public void onStop() {
        dispatch(EVENT_STOP, Response2.SUCCESS);
        dispatch(EVENT_BACKGROUND_STOP, Response2.SUCCESS);
    }

    @Override
    public void onEnded() {
        dispatch(EVENT_ENDED, Response2.SUCCESS);
    }

    @Override
    public void onError(int errorCode) {
        dispatch(EVENT_ERROR, new Response2(Response2.CODE_GENERIC_ERROR, "audio error " + errorCode));
    }

    @Override
    public void onSeek() {
        dispatch(EVENT_SEEKED, Response2.SUCCESS);
    }

    @Override
    public void onSeeking() {
        dispatch(EVENT_SEEKING, Response2.SUCCESS);
    }

    @Override
    public void onTimeUpdate() {
        dispatch(EVENT_TIME_UPDATE, Response2.SUCCESS);
    }

    @Override
    public void onWaiting() {
        dispatch(EVENT_WAITING, Response2.SUCCESS);
    }

    @Override
    public void onCanplay() {
        dispatch(EVENT_CANPLAY, Response2.SUCCESS);
    }

    @Override
    public synchronized void dispose(boolean forExitApp) {
        if (audioContext != null) {
            audioContext.destroy();
            audioContext = null;
        }
        listeners.clear();
    }
}
