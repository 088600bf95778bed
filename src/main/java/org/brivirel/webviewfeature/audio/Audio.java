/*
 * Exposes one native audio player to web pages as the feature named system.audio, turning action
 * strings from the bridge into calls on an InnerAudioContext. createInnerAudioContext builds or
 * resets that single context and registers it in FeatureRegistry, and every later action is served
 * only when the request's instance id resolves to that same object. The on* actions create a
 * PlayCallbackContext that installs itself as the matching player listener and relays player
 * events back to the page's callback as Response2 objects. The __get/__set actions read and write
 * player properties, converting between seconds on the page side and milliseconds on the player
 * side. setInnerAudioOption changes a static mix flag shared by all instances of this feature and
 * applies it to any live player.
 */
package org.brivirel.webviewfeature.audio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.CallbackContext;
import org.brivirel.bridge.MessageTask;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.utils.uri.UriUtils;
import org.brivirel.render.jsruntime.serialize.JsException;
import org.brivirel.render.jsruntime.serialize.JsObject;
import org.brivirel.runtime.HapEngine;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebCallbackHybridFeature;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares the two actions reachable without an existing player instance; setInnerAudioOption
 * reports a mixWithOther result.
 */
@Extensions(value = {
        @Extension2(name = "setInnerAudioOption", results = @Parameter(name = "mixWithOther")),
        @Extension2(name = "createInnerAudioContext")
})
public class Audio extends WebCallbackHybridFeature {
    // Action names compared against Request2.getAction() in invokeInner; every name except the
    // first two needs a live, matching player instance.
    private static final String ACTION_CREATE_INNERAUDIO_CONTEXT = "createInnerAudioContext";
    private static final String ACTION_SET_INNER_AUDIO_OPTION = "setInnerAudioOption";
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_STOP = "stop";
    private static final String ACTION_SEEK = "seek";
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_DESTROY = "destroy";
    private static final String ACTION_ON_PLAY = "onPlay";
    private static final String ACTION_ON_PAUSE = "onPause";
    private static final String ACTION_ON_STOP = "onStop";
    private static final String ACTION_ON_ENDED = "onEnded";
    private static final String ACTION_ON_TIME_UPDATE = "onTimeUpdate";
    private static final String ACTION_ON_ERROR = "onError";
    private static final String ACTION_ON_WAITING = "onWaiting";
    private static final String ACTION_ON_SEEKING = "onSeeking";
    private static final String ACTION_ON_SEEKED = "onSeeked";
    private static final String ACTION_PARAM_MIX_WITH_OTHER = "mixWithOther";

    // Unsubscribe actions; each is routed to removeCallbackContext with its own name.
    private static final String ACTION_OFF_PLAY = "offPlay";
    private static final String ACTION_OFF_PAUSE = "offPause";
    private static final String ACTION_OFF_STOP = "offStop";
    private static final String ACTION_OFF_ENDED = "offEnded";
    private static final String ACTION_OFF_TIME_UPDATE = "offTimeUpdate";
    private static final String ACTION_OFF_ERROR = "offError";
    private static final String ACTION_OFF_WAITING = "offWaiting";
    private static final String ACTION_OFF_SEEKING = "offSeeking";
    private static final String ACTION_OFF_SEEKED = "offSeeked";
    private static final String ACTION_OFF_CANPLAY = "offCanplay";
    private static final String ACTION_ON_CANPLAY = "onCanplay";

    // Double-underscore actions are property accessors; setters read a "value" key from the JSON
    // params and getters return the value in a Response2.
    private static final String ACTION_SET_SRC = "__setSrc";
    private static final String ACTION_GET_SRC = "__getSrc";
    private static final String ACTION_SET_STARTTIME = "__setStartTime";
    private static final String ACTION_GET_STARTTIME = "__getStartTime";
    private static final String ACTION_SET_AUTOPLAY = "__setAutoplay";
    private static final String ACTION_GET_AUTOPLAY = "__getAutoplay";
    private static final String ACTION_SET_LOOP = "__setLoop";
    private static final String ACTION_GET_LOOP = "__getLoop";
    private static final String ACTION_SET_VOLUME = "__setVolume";
    private static final String ACTION_GET_VOLUME = "__getVolume";
    private static final String ACTION_GET_DURATION = "__getDuration";
    private static final String ACTION_GET_CURRENT_TIME = "__getCurrentTime";
    private static final String ACTION_GET_PAUSED = "__getPaused";
    private static final String ACTION_GET_BUFFERED = "__getBuffered";

    private static final String NAME = "system.audio";

    private static final String TAG = "Audio";

    // JSON key under which handleSeek reads the target position in seconds, not a default
    // position.
    private static final String SEEK_POSITION = "0";

    // Error code carried in the failure response when the request's instance is not the current
    // player.
    private static final int REQUEST_FAIL_CODE_NOT_EXIST = 200;

    // Event codes passed as the "what" argument of callback; onResult forwards a result only when
    // the code is one of these ten.
    private static final int AUDIO_EVENT_PLAY = 1;
    private static final int AUDIO_EVENT_ECLIPSE = 2;
    private static final int AUDIO_EVENT_PLAYABLE = 3;
    private static final int AUDIO_EVENT_ENDED = 4;
    private static final int AUDIO_EVENT_WAITING = 5;
    private static final int AUDIO_EVENT_ERROR = 6;
    private static final int AUDIO_EVENT_PROGRESS_CHANGED = 7;
    private static final int AUDIO_EVENT_STOP = 8;
    private static final int AUDIO_EVENT_SEEK_COMPLETE = 9;
    private static final int AUDIO_EVENT_SEEKING = 10;

    // Static, so the last value set by setInnerAudioOption applies to any later player created by
    // any Audio instance in the process; defaults to mixing with other audio.
    protected static boolean isMixWithOther = true;

    // One instance per subscribed on* action; it doubles as the player listener for that event
    // type, so the player holds at most one listener per event and a new subscription replaces the
    // previous one.
    private class PlayCallbackContext extends CallbackContext implements
            InnerAudioContext.OnPlayListener,
            InnerAudioContext.OnPauseListener,
            InnerAudioContext.OnCanplayListener,
            InnerAudioContext.OnEndedListener,
            InnerAudioContext.OnSeekListener,
            InnerAudioContext.OnSeekingListener,
            InnerAudioContext.OnErrorListener,
            InnerAudioContext.OnTimeUpdateListener,
            InnerAudioContext.OnStopListener,
            InnerAudioContext.OnWaitingListener {

        /**
         * The trailing true is passed to CallbackContext together with the request's action, which
         * later selects the listener slot in onCreate and onDestroy.
         */
        public PlayCallbackContext(MessageTask task, Request2 request) {
            super(task, request.getAction(), request, true);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.d(TAG, "PlayCallbackContext onCreate " + getAction());
            switch (getAction()) {
                case ACTION_ON_PLAY:
                    innerAudioContext.setOnPlayListener(this);
                    break;
                case ACTION_ON_PAUSE:
                    innerAudioContext.setOnPauseListener(this);
                    break;
                case ACTION_ON_CANPLAY:
                    innerAudioContext.setOnCanplayListener(this);
                    break;
                case ACTION_ON_ENDED:
                    innerAudioContext.setOnEndedListener(this);
                    break;
                case ACTION_ON_SEEKED:
                    innerAudioContext.setOnSeekListener(this);
                    break;
                case ACTION_ON_SEEKING:
                    innerAudioContext.setOnSeekingListener(this);
                    break;
                case ACTION_ON_ERROR:
                    innerAudioContext.setOnErrorListener(this);
                    break;
                case ACTION_ON_TIME_UPDATE:
                    innerAudioContext.setOnTimeUpdateListener(this);
                    break;
                case ACTION_ON_STOP:
                    innerAudioContext.setOnStopListener(this);
                    break;
                case ACTION_ON_WAITING:
                    innerAudioContext.setOnBufferingListener(this);
                    break;
                default:
                    // do nothing
            }
        }

        @Override
        public void onResult(int what, Object result) {
            Log.d(TAG, "PlayCallbackContext callback what=" + what);
            switch (what) {
                case AUDIO_EVENT_PLAY:
                case AUDIO_EVENT_ECLIPSE:
                case AUDIO_EVENT_PLAYABLE:
                case AUDIO_EVENT_ENDED:
                case AUDIO_EVENT_PROGRESS_CHANGED:
                case AUDIO_EVENT_SEEKING:
                case AUDIO_EVENT_SEEK_COMPLETE:
                case AUDIO_EVENT_WAITING:
                case AUDIO_EVENT_ERROR:
                case AUDIO_EVENT_STOP:
                    getRequest().getCallback().callback((Response2) result);
                    break;
                default:
                    // do nothing
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.d(TAG, "PlayCallbackContext onDestroy action=" + getAction());
            switch (getAction()) {
                case ACTION_ON_PLAY:
                    innerAudioContext.setOnPlayListener(null);
                    break;
                case ACTION_ON_PAUSE:
                    innerAudioContext.setOnPauseListener(null);
                    break;
                case ACTION_ON_CANPLAY:
                    innerAudioContext.setOnCanplayListener(null);
                    break;
                case ACTION_ON_ENDED:
                    innerAudioContext.setOnEndedListener(null);
                    break;
                case ACTION_ON_SEEKED:
                    innerAudioContext.setOnSeekListener(null);
                    break;
                case ACTION_ON_SEEKING:
                    innerAudioContext.setOnSeekingListener(null);
                    break;
                case ACTION_ON_ERROR:
                    innerAudioContext.setOnErrorListener(null);
                    break;
                case ACTION_ON_TIME_UPDATE:
                    innerAudioContext.setOnTimeUpdateListener(null);
                    break;
                case ACTION_ON_STOP:
                    innerAudioContext.setOnStopListener(null);
                    break;
                case ACTION_ON_WAITING:
                    innerAudioContext.setOnBufferingListener(null);
                    break;
                default:
                    // do nothing
            }
        }

        @Override
        public void onPlay() {
            Audio.this.callback(ACTION_ON_PLAY, AUDIO_EVENT_PLAY, Response2.SUCCESS);
        }

        @Override
        public void onPause() {
            Audio.this.callback(ACTION_ON_PAUSE, AUDIO_EVENT_ECLIPSE, Response2.SUCCESS);
        }

        @Override
        public void onCanplay() {
            Audio.this.callback(ACTION_ON_CANPLAY, AUDIO_EVENT_PLAYABLE, Response2.SUCCESS);
        }

        @Override
        public void onEnded() {
            Audio.this.callback(ACTION_ON_ENDED, AUDIO_EVENT_ENDED, Response2.SUCCESS);
        }

        @Override
        public void onSeek() {
            Audio.this.callback(ACTION_ON_SEEKED, AUDIO_EVENT_SEEK_COMPLETE, Response2.SUCCESS);
        }

        @Override
        public void onError(int errorCode) {
            try {
                JSONObject object = new JSONObject();
                switch (errorCode) {
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        object.put("errCode", 10004);
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        object.put("errCode", 10001);
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        object.put("errCode", 10003);
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        object.put("errCode", 10002);
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        object.put("errCode", -1);
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        object.put("errCode", 10001);
                        break;
                    default:
                        object.put("errCode", -1);
                }
                Audio.this.callback(ACTION_ON_ERROR, AUDIO_EVENT_ERROR, new Response2(object));
            } catch (JSONException e) {
                Log.e(TAG, "parse Error message fail.");
            }
        }


        @Override
        public void onTimeUpdate() {
            Audio.this.callback(ACTION_ON_TIME_UPDATE, AUDIO_EVENT_PROGRESS_CHANGED, Response2.SUCCESS);
        }


        @Override
        public void onStop() {
            Audio.this.callback(ACTION_ON_STOP, AUDIO_EVENT_STOP, Response2.SUCCESS);
        }

        @Override
        public void onSeeking() {
            Audio.this.callback(ACTION_ON_SEEKING, AUDIO_EVENT_SEEKING, Response2.SUCCESS);
        }

        @Override
        public void onWaiting() {
            Audio.this.callback(ACTION_ON_WAITING, AUDIO_EVENT_WAITING, Response2.SUCCESS);
        }

    }

    // The one player this feature drives; null until the first createInnerAudioContext, and read
    // by the listener callbacks and the host pause listener.
    private InnerAudioContext innerAudioContext = null;

    @Override
    public Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        Log.d(TAG, "invokeInner action=" + action);
        if (ACTION_CREATE_INNERAUDIO_CONTEXT.equals(action)) {
            return createInnerAudioContext(request);
        } else if (ACTION_SET_INNER_AUDIO_OPTION.equals(action)) {
            setInnerAudioOption(request);
            return Response2.SUCCESS;
        } else {
            InnerAudioContext context =  (InnerAudioContext) FeatureRegistry.getInstance()
                    .findInstance(request.getInstanceId());
            // The null check comes first because findInstance may also return null; identity, not
            // equality, decides whether the request addresses this player.
            if (innerAudioContext != null && innerAudioContext == context) {
                Log.d(TAG, "InnerAudioContext has a instance.");
                switch (action) {
                    case ACTION_PLAY:
                        innerAudioContext.play();
                        break;
                    case ACTION_STOP:
                        innerAudioContext.stop();
                        break;
                    case ACTION_SEEK:
                        handleSeek(request);
                        break;
                    case ACTION_PAUSE:
                        innerAudioContext.pause();
                        break;
                    case ACTION_DESTROY:
                        innerAudioContext.destroy();
                        break;
                    // Subscription requests are turned into PlayCallbackContext objects rather
                    // than answered directly.
                    case ACTION_ON_PLAY:
                    case ACTION_ON_PAUSE:
                    case ACTION_ON_STOP:
                    case ACTION_ON_SEEKING:
                    case ACTION_ON_SEEKED:
                    case ACTION_ON_CANPLAY:
                    case ACTION_ON_TIME_UPDATE:
                    case ACTION_ON_ERROR:
                    case ACTION_ON_ENDED:
                    case ACTION_ON_WAITING:
                        handleOnRequest(request);
                        break;
                    case ACTION_OFF_PAUSE:
                    case ACTION_OFF_PLAY:
                    case ACTION_OFF_STOP:
                    case ACTION_OFF_SEEKED:
                    case ACTION_OFF_SEEKING:
                    case ACTION_OFF_TIME_UPDATE:
                    case ACTION_OFF_CANPLAY:
                    case ACTION_OFF_ERROR:
                    case ACTION_OFF_ENDED:
                    case ACTION_OFF_WAITING:
                        removeCallbackContext(request.getAction());
                        break;
                    case ACTION_GET_SRC:
                        return getSrc();
                    case ACTION_SET_SRC:
                        setSrc(request);
                        break;
                    case ACTION_GET_STARTTIME:
                        return getStartTime();
                    case ACTION_SET_STARTTIME:
                        setStartTime(request);
                        break;
                    case ACTION_GET_AUTOPLAY:
                        return getAutoplay();
                    case ACTION_SET_AUTOPLAY:
                        setAutoplay(request);
                        break;
                    case ACTION_GET_LOOP:
                        return getLoop();
                    case ACTION_SET_LOOP:
                        setLoop(request);
                        break;
                    case ACTION_GET_VOLUME:
                        return getVolume();
                    case ACTION_SET_VOLUME:
                        setVolume(request);
                        break;
                    case ACTION_GET_DURATION:
                        return getDuration();
                    case ACTION_GET_CURRENT_TIME:
                        return getCurrentTime();
                    case ACTION_GET_PAUSED:
                        return getPaused();

                    // __getBuffered has no handler and falls through to the shared SUCCESS
                    // response, carrying no buffered value.
                    case ACTION_GET_BUFFERED:
                    default:
                }
                // Actions that return nothing of their own, including play, stop, seek and every
                // setter, answer SUCCESS even when a setter only logged bad input.
                return Response2.SUCCESS;
            } else {
                // Without a callback the failure is the return value; with one the failure goes
                // through the callback and the call itself returns SUCCESS.
                if (request.getCallback() == null) {
                    return new Response2(REQUEST_FAIL_CODE_NOT_EXIST, "No instance.");
                } else {
                    request.getCallback().callback(
                            new Response2(REQUEST_FAIL_CODE_NOT_EXIST, "No such instance."));
                    return Response2.SUCCESS;
                }
            }
        }
    }

    // Returns the player's volume exactly as stored, with no unit conversion.
    private Response2 getVolume() {
        return new Response2(innerAudioContext.getVolume());
    }

    // getString throws JSONException when "value" is absent, which propagates out of invokeInner;
    // a present but non-numeric value such as "loud" is only logged and leaves the volume
    // unchanged.
    private void setVolume(Request2 request) throws JSONException {
        JSONObject object = request.getJSONParams();
        if (object == null) {
            Log.e(TAG, "setVolume fail for no params.");
            return;
        }
        String inputValue = object.getString("value");
        try {
            float value = Float.parseFloat(inputValue);
            innerAudioContext.setVolume(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "request audio: setVolume has error params:" + inputValue);
        }
    }

    private Response2 getLoop() {
        return new Response2(innerAudioContext.getLoop());
    }

    private void setLoop(Request2 request) throws JSONException {
        JSONObject object = request.getJSONParams();
        if (object == null) {
            Log.e(TAG, "setLoop fail for no params.");
            return;
        }
        // getBoolean throws JSONException when "value" is missing or not a boolean.
        boolean value = object.getBoolean("value");
        innerAudioContext.setLoop(value);
    }

    // The player reports milliseconds, with -1 meaning no known duration; -1 becomes the string
    // "NaN", otherwise 12500 ms becomes 12.5 seconds.
    private Response2 getDuration() {
        float msDuration = innerAudioContext.getDuration();
        Object durationResult = msDuration == -1? "NaN" : msDuration / 1000;
        return new Response2(durationResult);
    }

    // The page gives seconds as an integer and the player takes milliseconds: 3 becomes 3000L;
    // getInt truncates a fractional value, so 2.5 becomes 2000L.
    private void setStartTime(Request2 request) throws JSONException {
        JSONObject object = request.getJSONParams();
        if (object == null) {
            Log.e(TAG, "setStartTime fail for no params.");
            return;
        }
        int value = object.getInt("value");
        innerAudioContext.setStartTime(value * 1000L);
    }

    // Returns the player's paused flag unchanged.
    private Response2 getPaused() {
        return new Response2(innerAudioContext.getPaused());
    }


    // Converts player milliseconds to page seconds with float division, so 1500 becomes 1.5
    // instead of truncating to 1.
    private Response2 getCurrentTime() {
        return new Response2(innerAudioContext.getCurrentTime() / 1000f);
    }

    // Inverse of setStartTime: 3000 ms reads back as 3.0 seconds.
    private Response2 getStartTime() {
        return new Response2(innerAudioContext.getStartTime() / 1000f);
    }


    // Reads the same flag that setAutoplay writes, with no conversion.
    private Response2 getAutoplay() {
        return new Response2(innerAudioContext.getAutoPlay());
    }

    private void setAutoplay(Request2 request) throws JSONException {
        JSONObject object = request.getJSONParams();
        if (object == null) {
            Log.e(TAG, "setAutoPlay fail for no params.");
            return;
        }
        boolean value = object.getBoolean("value");
        innerAudioContext.setAutoPlay(value);
    }

    // Missing params or an empty "value" both clear the source by setting a null Uri instead of
    // failing.
    private void setSrc(Request2 request) throws JSONException {
        JSONObject object = request.getJSONParams();
        if (object == null) {
            Log.w(TAG, "src is empty!");
            innerAudioContext.setSrc((Uri) null);
            return;
        }
        String src = object.getString("value");
        if (src == null || src.isEmpty()) {
            Log.w(TAG, "src is empty!");
            innerAudioContext.setSrc((Uri) null);
            return;
        }

        // A value with no scheme, such as /audio/a.mp3, is resolved through the app's resource
        // manager; an asset URI is swapped for the underlying URI from the application context;
        // any other scheme is passed through unchanged.
        Uri uri;
        uri = Uri.parse(src);
        if (uri.getScheme() == null) {
            HapEngine hapEngine = HapEngine.getInstance(request.getApplicationContext().getPackage());
            uri = hapEngine.getResourceManager().getResource(src);
        } else if (UriUtils.isAssetUri(uri)) {
            uri = request.getApplicationContext().getUnderlyingUri(src);
        } else {
            Log.d(TAG, "using origin uri");
        }

        innerAudioContext.setSrc(uri);
    }

    // Answers an empty string when no source is set, so the page always gets a string.
    private Response2 getSrc() {
        String src = "";
        Uri uri = innerAudioContext.getSrc();
        if (uri != null) {
            src = uri.toString();
        } else {
            Log.d(TAG, "getSrc : empty src");
        }
        return new Response2(src);
    }

    // Reads the position in seconds from the "0" key and converts to milliseconds: 7 becomes
    // 7000L.
    private void handleSeek(Request2 request) throws JSONException {
        Log.d(TAG, "handleSeekRequest");
        JSONObject object = request.getJSONParams();
        if (object == null) {
            Log.d(TAG, "handleSeekRequest no seek param.");
            return;
        }
        // A missing key yields 0 through optInt, and both that and an explicit 0 return before the
        // player is asked to seek.
        int position = object.optInt(SEEK_POSITION, 0);
        if (position == 0) {
            Log.d(TAG, "handleSeekRequest position is 0.");
            return;
        }
        innerAudioContext.seek(position * 1000L);
    }

    // Builds a new player when none exists or the current one is released; otherwise resets the
    // existing player and reuses it.
    private Response2 createInnerAudioContext(Request2 request) {
        if (innerAudioContext == null || innerAudioContext.isReleased()) {
            Log.d(TAG, "createInnerAudioContext new one");
            // The host pause listener reads the field when it fires, so it pauses whichever player
            // is current at that moment; one listener is added for each new player built.
            request.getNativeInterface().addActivityResultListener(new ActivityResultListener() {
                @Override
                public void onPause() {
                    super.onPause();
                    if (innerAudioContext != null) {
                        Log.i(TAG, "onPause pause innderAudioContext.");
                        innerAudioContext.pause();
                    } else {
                        Log.d(TAG, "onPause no exist instance.");
                    }
                }
            });
            // The player takes its mix setting from the static flag at construction; later changes
            // reach it only through setMixWithOther.
            innerAudioContext = new InnerAudioContext(request.getApplicationContext().getContext(), isMixWithOther);
        } else {
            Log.d(TAG, "createInnerAudioContext reset innerAudioContext");
            // On reuse the player is reset and all ten listener slots are cleared, so
            // subscriptions made against the previous state stop receiving events until the page
            // subscribes again.
            innerAudioContext.reset();
            innerAudioContext.setOnPlayListener(null);
            innerAudioContext.setOnCanplayListener(null);
            innerAudioContext.setOnEndedListener(null);
            innerAudioContext.setOnErrorListener(null);
            innerAudioContext.setOnPauseListener(null);
            innerAudioContext.setOnSeekListener(null);
            innerAudioContext.setOnSeekingListener(null);
            innerAudioContext.setOnStopListener(null);
            innerAudioContext.setOnTimeUpdateListener(null);
            innerAudioContext.setOnBufferingListener(null);
        }
        // Registers the player, new or reused, and returns what addInstance yields; invokeInner
        // later resolves request instance ids through findInstance and compares the result with
        // this field.
        return new Response2(FeatureRegistry.getInstance().addInstance(innerAudioContext));
    }

    // Absent JS params answer ERROR through the callback, leaving the static flag unchanged.
    private void setInnerAudioOption(Request2 request) throws JsException {
        JsObject option = request.getJSParams();
        if (option == null) {
            request.getCallback().callback(Response2.ERROR);
            return;
        }
        // The log shows the flag's previous value, since it is written after this line.
        Log.d(TAG, "setInnerAudioOption isMixWithOther=" + isMixWithOther);
        // A missing mixWithOther key counts as true, the same default as the static field.
        boolean isMix = option.optBoolean(ACTION_PARAM_MIX_WITH_OTHER, true);
        isMixWithOther = isMix;
        // With no player yet the new value is only stored and is used when the next player is
        // constructed.
        if (innerAudioContext == null) {
            request.getCallback().callback(Response2.SUCCESS);
            return;
        }
        innerAudioContext.setMixWithOther(isMix);
        request.getCallback().callback(Response2.SUCCESS);
    }

    // A valid callback replaces the context for this action: the old one is removed before the new
    // one is put, so the new context's onCreate registers the listener last; an invalid callback
    // only removes the existing context.
    private void handleOnRequest(Request2 request) {
        if (request.getCallback().isValid()) {
            Log.d(TAG, "handleOnRequest " + request.getAction());
            removeCallbackContext(request.getAction());
            putCallbackContext(new PlayCallbackContext(this, request));
        } else {
            Log.d(TAG, "handleOnRequest remove callback " + request.getAction());
            removeCallbackContext(request.getAction());
        }

    }

    @Override
    public String getName() {
        return NAME;
    }
}
