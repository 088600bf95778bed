/*
 * Bridges a page's video element to a VivoVideoView. Attribute values and script method calls are
 * translated into view calls, and player callbacks are turned into page events. Most handlers do
 * nothing while the host view is absent, so a value arriving earlier is dropped, not stored.
 * Player events are opt-in: addEvent records each name in listenedEvents and installs one shared
 * listener whose callbacks dispatch only names in that set. removeEvent detaches the listener once
 * the set is empty. Activity resume and pause are forwarded to the view, and the first instance
 * built sets up the shared media cache.
 */
package com.vivo.widget.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.vivo.hybrid.log.Logger;
import com.vivo.playersdk.common.cache.CacheManager;
import com.vivo.widget.view.video.VivoVideoView;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.component.callback.ComponentInfo;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;
import org.brivirel.widgets.video.VideoPlayer;

public class VivoVideo extends Component {
    private static final String TAG = "VivoVideo";

    private static final String ATTR_SRC = "src";
    private static final String ATTR_AUTO_PLAY = "autoplay";
    private static final String ATTR_POSTER = "poster";
    private static final String ATTR_CONTROLS = "controls";
    private static final String ATTR_MUTED = "muted";
    private static final String ATTR_OBJECT_FIT = "objectFit";
    private static final String ATTR_ENABLE_CACHE = "enableCache";
    private static final String ATTR_TITLEBAR = "titlebar";
    private static final String ATTR_TITLE = "title";
    private static final String ATTR_PRELOAD = "preload";

    /**
     * preload accepts only these two values; setPreload treats anything else as none.
     */
    private static final String ATTR_PRELOAD_VALUE_AUTO = "auto";
    private static final String ATTR_PRELOAD_VALUE_NONE = "none";

    /**
     * Starts true, so a component created while the activity runs counts as resumed before any
     * pause. onActivityResume and onActivityPause keep it current, and isResumed reads it.
     */
    private boolean resumed = true;
    /**
     * Player event names registered through addEvent. Every listener callback checks this set at
     * call time before dispatching.
     */
    private Set<String> listenedEvents = new HashSet<>();
    /**
     * Static, so only the first VivoVideo constructed initializes the media cache, and later
     * instances leave the settings chosen then in place.
     */
    private static boolean cacheInitialized;

    public VivoVideo(
            HapEngine hapEngine,
            Context context,
            Container parent,
            int id,
            ComponentInfo componentInfo,
            Map data) {
        super(hapEngine, context, parent, id, componentInfo, data);
        // Subscribes this component to onActivityResume and onActivityPause.
        componentInfo.addActivityStateListener(this);
        if (!cacheInitialized) {
            String appId = hapEngine.getApplicationContext().getPackage();
            // The cache directory is named by the app package under the external cache dir, as
            // <externalCache>/<package>/media_cache.
            File cacheDir = new File(mContext.getExternalCacheDir(), appId + "/media_cache");
            // A thrown exception is only logged, and the cache below is still initialized with
            // this path.
            try {
                if(!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            } catch (Exception e) {
                Logger.e(TAG, Log.getStackTraceString(e));
            }
            // 300 * 1024 * 1024 = 314,572,800 bytes of cache, managed by the EVICTOR_TYPE_LRUS
            // evictor.
            CacheManager.initialize(300 * 1024 * 1024, CacheManager.EVICTOR_TYPE_LRUS,cacheDir.getAbsolutePath());
            cacheInitialized = true;
        }
    }

    @Override
    protected View createViewImpl() {
        return createVideoView();
    }

    protected VivoVideoView createVideoView() {
        // 初始化属性值
        boolean controllerVisible = Attributes.getBoolean(attrs.get(ATTR_CONTROLS), true);

        VivoVideoView vivoVideoView = new VivoVideoView(mContext);
        vivoVideoView.setComponent(this);

        // controls was read with a default of true, so the controller is shown unless the page
        // sets controls to false.
        vivoVideoView.setContollerVisibility(controllerVisible);
        // 0xEE000000 is black with alpha 0xEE, that is 238 of 255, so slightly translucent.
        getOrCreateBackgroundComposer().setBackgroundColor(0xEE000000);
        return vivoVideoView;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        resumed = true;
        if (hostView != null) {
            ((VivoVideoView) hostView).onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        resumed = false;
        if (hostView != null) {
            ((VivoVideoView) hostView).onActivityPause();
        }
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * Each handled attribute returns true without reaching the base class, except preload, whose
     * result comes from super.setAttribute. The fallbacks passed to the Attributes getters are
     * autoplay false, controls true, muted false, objectFit contain, enableCache false and
     * titlebar true.
     */
    @Override
    protected boolean setAttribute(String name, Object newValue) {
        switch (name) {
            case ATTR_SRC:
                setSrc(Attributes.getString(newValue));
                return true;
            case ATTR_AUTO_PLAY:
                setAutoPlay(Attributes.getBoolean(newValue, false));
                return true;
            case ATTR_POSTER:
                setPoster(Attributes.getString(newValue));
                return true;
            case ATTR_CONTROLS:
                setControllerVisibility(Attributes.getBoolean(newValue, true));
                return true;
            case ATTR_MUTED:
                setMuted(Attributes.getBoolean(newValue, false));
                return true;
            case ATTR_OBJECT_FIT:
                setObjectFit(Attributes.getString(newValue, "contain"));
                return true;
            case ATTR_ENABLE_CACHE:
                setEnableCache(Attributes.getBoolean(newValue, false));
                return true;
            case ATTR_TITLEBAR:
                setTitleBarEnabled(Attributes.getBoolean(newValue, true));
                return true;
            case ATTR_TITLE:
                setTitle(Attributes.getString(newValue));
                return true;
            case ATTR_PRELOAD:
                setPreload(Attributes.getString(newValue));
                // Breaks rather than returns, so the base class also processes preload.
                break;
            default:
                return super.setAttribute(name, newValue);
        }
        return super.setAttribute(name, newValue);
    }

    private void setSrc(String url) {
        if (hostView == null) {
            return;
        }
        // An empty or null url clears the source by passing null; any other url goes through
        // tryParseUri.
        if (TextUtils.isEmpty(url)) {
            ((VivoVideoView) hostView).setDataSource(null);
        } else {
            ((VivoVideoView) hostView).setDataSource(tryParseUri(url));
        }
    }

    private void setAutoPlay(boolean autoPlay) {
        if (hostView != null) {
            ((VivoVideoView) hostView).setAutoPlay(autoPlay);
        }
    }

    private void setPoster(String posterUri) {
        if (hostView == null) {
            return;
        }
        // Same rule as setSrc: an empty poster is cleared with null, any other value is parsed
        // first.
        if (TextUtils.isEmpty(posterUri)) {
            ((VivoVideoView) hostView).setPoster(null);
        } else {
            ((VivoVideoView) hostView).setPoster(tryParseUri(posterUri));
        }
    }

    private void setMuted(boolean muted) {
        if (hostView == null) {
            return;
        }
        ((VivoVideoView) hostView).setMuted(muted);
    }

    private void setControllerVisibility(boolean visibility) {
        if (hostView != null) {
            ((VivoVideoView) hostView).setContollerVisibility(visibility);
        }
    }

    private void setObjectFit(String objectFit) {
        // An empty objectFit is ignored, so the view keeps its current fit instead of being reset.
        if(!TextUtils.isEmpty(objectFit) && hostView != null) {
            ((VivoVideoView) hostView).setObjectFit(objectFit);
        }

    }

    private void setEnableCache(boolean enableCache) {
        if (hostView != null) {
            ((VivoVideoView) hostView).setEnableCache(enableCache);
        }
    }

    /**
     * Unlike the other setters there is no hostView check, so hostView must be non-null when
     * titlebar is set.
     */
    private void setTitleBarEnabled(boolean enabled) {
        ((VivoVideoView) hostView).setTitleBarEnabled(enabled);
    }

    /**
     * Same precondition as setTitleBarEnabled: hostView must be non-null.
     */
    private void setTitle(String title) {
        ((VivoVideoView) hostView).setTitle(title);
    }

    /**
     * Returns true without registering anything when the event is empty or the view is absent, so
     * such a registration is lost. Non-player events go to the base class.
     */
    @Override
    protected boolean addEvent(String event) {
        if (TextUtils.isEmpty(event) || hostView == null) {
            return true;
        }
        if (isPlayerEvent(event)) {
            listenedEvents.add(event);
            VivoVideoView videoView = ((VivoVideoView) hostView);
            VivoVideoView.PlayerListener playerListener = videoView.getPlayerListener();
            // A listener is built only when the view has none. Later registrations reuse it, since
            // every callback reads listenedEvents when it fires.
            if (playerListener == null) {
                playerListener = new VivoVideoView.PlayerListener() {
                    @Override
                    public void onPrepared(VideoPlayer vivoPlayer) {
                        if (!listenedEvents.contains("prepared")) {
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        // The duration is divided by 1000 as a float, e.g. 125500 becomes 125.5,
                        // the same seconds unit that timeupdate and setCurrentTime use.
                        params.put("duration", vivoPlayer.getDuration() / 1000.0F);
                        dispatcher.dispatchEvent(getPageId(), componentId, "prepared", VivoVideo.this, params, null);
                    }

                    // onIdle and onPreparing dispatch no page events.
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onPreparing() {
                    }

                    @Override
                    public void onStart() {
                        if (!listenedEvents.contains("start")) {
                            return;
                        }
                        dispatcher.dispatchEvent(getPageId(), componentId, "start", VivoVideo.this, null, null);
                    }

                    @Override
                    public void onPlaying() {
                        if (!listenedEvents.contains("playing")) {
                            return;
                        }
                        dispatcher.dispatchEvent(getPageId(), componentId, "playing", VivoVideo.this, null, null);
                    }

                    @Override
                    public void onPause() {
                        if (!listenedEvents.contains("pause")) {
                            return;
                        }
                        dispatcher.dispatchEvent(getPageId(), componentId, "pause", VivoVideo.this, null, null);
                    }


                    @Override
                    public void onFinish() {
                        if (!listenedEvents.contains("finish")) {
                            return;
                        }
                        dispatcher.dispatchEvent(getPageId(), componentId, "finish", VivoVideo.this, null, null);
                    }


                    @Override
                    public boolean onError(int what, int extra, HashMap<String, Object> params) {
                        // Returns false when no page listens for error and true after dispatching,
                        // telling the caller whether the error was passed on.
                        if (!listenedEvents.contains("error")) {
                            return false;
                        }
                        Logger.d(TAG, "Error, what:" + what + " extra:" + extra);
                        Map<String, Object> retParams = new HashMap<>();
                        if (params != null) {
                            // The incoming params are copied first so that what and extra
                            // overwrite any keys of the same name.
                            retParams.putAll(params);
                        }
                        retParams.put("what", what);
                        retParams.put("extra", extra);
                        dispatcher.dispatchEvent(
                                getPageId(),
                                componentId,
                                "error",
                                VivoVideo.this,
                                retParams,
                                null);
                        return true;
                    }

                    @Override
                    public void onTimeUpdate(long currentTime) {
                        if (!listenedEvents.contains("timeupdate")) {
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        // The cast to float happens before the division, so 3500 becomes 3.5
                        // rather than the 3 of integer division.
                        map.put("currenttime", (float) currentTime / 1000);
                        dispatcher.dispatchEvent(
                                getPageId(), componentId, "timeupdate", VivoVideo.this, map, null);
                    }

                    @Override
                    public void onSeeking(long currentTime) {
                        if (!listenedEvents.contains("seeking")) {
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put("currenttime", (float) currentTime / 1000);
                        dispatcher.dispatchEvent(getPageId(), componentId, "seeking", VivoVideo.this, map, null);
                    }

                    @Override
                    public void onSeeked(long currentTime) {
                        if (!listenedEvents.contains("seeked")) {
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put("currenttime", (float) currentTime / 1000);
                        dispatcher.dispatchEvent(getPageId(), componentId, "seeked", VivoVideo.this, map, null);
                    }

                    @Override
                    public void onBufferingStart() {
                        if (!listenedEvents.contains("bufferingstart")) {
                            return;
                        }
                        dispatcher.dispatchEvent(
                                getPageId(), componentId, "bufferingstart", VivoVideo.this, null, null);
                    }

                    @Override
                    public void onBufferingEnd() {
                        if (!listenedEvents.contains("bufferingend")) {
                            return;
                        }
                        dispatcher.dispatchEvent(
                                getPageId(), componentId, "bufferingend", VivoVideo.this, null, null);
                    }


                    @Override
                    public void onFullscreenChange(boolean isFullScreen) {
                        if (!listenedEvents.contains("fullscreenchange")) {
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        // Reports the new state, true on entering fullscreen and false on leaving
                        // it.
                        map.put("fullscreen", isFullScreen);
                        dispatcher.dispatchEvent(
                                getPageId(),
                                componentId,
                                "fullscreenchange",
                                VivoVideo.this,
                                map,
                                null);
                    }
                };
            }
            videoView.setPlayerListener(playerListener);
            return true;
        }
        return super.addEvent(event);
    }

    /**
     * Matches, ignoring case, the twelve event names the shared listener can dispatch; an empty or
     * null name is not a player event.
     */
    private boolean isPlayerEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }
        return "start".equalsIgnoreCase(event)
                || "prepared".equalsIgnoreCase(event)
                || "playing".equalsIgnoreCase(event)
                || "pause".equalsIgnoreCase(event)
                || "finish".equalsIgnoreCase(event)
                || "error".equalsIgnoreCase(event)
                || "timeupdate".equalsIgnoreCase(event)
                || "seeking".equalsIgnoreCase(event)
                || "seeked".equalsIgnoreCase(event)
                || "bufferingstart".equalsIgnoreCase(event)
                || "bufferingend".equalsIgnoreCase(event)
                || "fullscreenchange".equalsIgnoreCase(event);
    }

    /**
     * Returns true for a player event even when the view is absent. The listener is detached only
     * when the last name is removed while the view exists, and a later addEvent builds a fresh
     * one.
     */
    @Override
    protected boolean removeEvent(String event) {
        if (isPlayerEvent(event)) {
            listenedEvents.remove(event);
            if (listenedEvents.isEmpty() && hostView != null) {
                ((VivoVideoView) hostView).setPlayerListener(null);
            }
            return true;
        }
        return super.removeEvent(event);
    }

    /**
     * Unknown method names are ignored. start, pause, setCurrentTime, requestFullscreen and
     * exitFullscreen must match exactly, while preLoad, openBuffer and closeBuffer match ignoring
     * case.
     */
    @Override
    public void invokeMethod(String methodName, Map args) {
        if ("start".equals(methodName)) {
            play();
        } else if ("pause".equals(methodName)) {
            pause();
        } else if ("setCurrentTime".equals(methodName)) {
            // eg: videoView.setCurrentTime({currenttime:3});
            if (args == null) {
                return;
            }
            // currenttime is in seconds and is scaled to milliseconds, e.g. 2.5 becomes 2500.
            // Fractions of a millisecond are truncated, and Java's float-to-int narrowing clamps
            // huge values to Integer.MAX_VALUE and turns NaN into 0.
            Object seekTime = args.get("currenttime");
            if (seekTime == null) {
                return;
            }
            // 单位ms
            seekTo((int) (Attributes.getFloat(mHapEngine, seekTime) * 1000));
        } else if ("requestFullscreen".equals(methodName)) {
            // Platform versions below 1050 default to landscape
            int defaultScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (getMinPlatformVersion() < 1050) {
                defaultScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            int orientation = defaultScreenOrientation;
            // A screenOrientation of portrait or landscape overrides the default, and any other
            // value or missing args keeps it. For example, a minimum version of 1040 with no args
            // gives sensor landscape, while "portrait" gives portrait on any version.
            if (args != null) {
                Object orientationObj = args.get("screenOrientation");
                if ("portrait".equals(orientationObj)) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if ("landscape".equals(orientationObj)) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
            }
            enterFullscreen(orientation);
        } else if ("exitFullscreen".equals(methodName)) {
            exitFullscreen();
        } else if ("preLoad".equalsIgnoreCase(methodName)) {
            preLoad();
        } else if ("openBuffer".equalsIgnoreCase(methodName)) {
            setBufferEnabled(true);
        } else if ("closeBuffer".equalsIgnoreCase(methodName)) {
            setBufferEnabled(false);
        }
    }

    private void play() {
        if (hostView == null) {
            return;
        }
        ((VivoVideoView) hostView).start();
    }

    private void pause() {
        if (hostView == null) {
            return;
        }
        ((VivoVideoView) hostView).pause();
    }

    private void seekTo(int millis) {
        if (hostView == null) {
            return;
        }
        ((VivoVideoView) hostView).setCurrentTime(millis);
    }

    private void enterFullscreen(int orientation) {
        if (hostView == null) {
            return;
        }
        ((VivoVideoView) hostView).requestFullscreen(orientation);
    }

    private void exitFullscreen() {
        if (hostView == null) {
            return;
        }
        ((VivoVideoView) hostView).exitFullscreen();
    }

    /**
     * The preLoad method behaves exactly like setting preload to auto.
     */
    private void preLoad() {
        setPreload(ATTR_PRELOAD_VALUE_AUTO);
    }

    private void setPreload(String state) {
        if (hostView == null) {
            return;
        }
        // null and differently cased values such as AUTO fall to none, because TextUtils.equals
        // compares case-sensitively.
        if (!TextUtils.equals(state, ATTR_PRELOAD_VALUE_AUTO)
                && !TextUtils.equals(state, ATTR_PRELOAD_VALUE_NONE)) {
            state = ATTR_PRELOAD_VALUE_NONE;
        }
        // none calls nothing on the view; only auto starts a preload.
        if (TextUtils.equals(state, ATTR_PRELOAD_VALUE_AUTO)) {
            ((VivoVideoView) hostView).preLoad();
        }
    }

    /**
     * Backs openBuffer (true) and closeBuffer (false).
     */
    private void setBufferEnabled(boolean enabled) {
        if (hostView != null) {
            ((VivoVideoView) hostView).setBufferEnable(enabled);
        }
    }

    /**
     * The base class is destroyed first. Activity callbacks are then removed through the
     * dispatcher, and the view is destroyed if it exists.
     */
    @Override
    public void destroy() {
        super.destroy();
        dispatcher.removeActivityStateListener(this);
        if(hostView != null){
            ((VivoVideoView) hostView).destroy();
        }
    }
}
