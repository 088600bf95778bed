/*
 * Video component that binds page attributes, events and methods to a VivoVideoView host.
 * setProperty first gives the host a VideoControl player from VideoPlayerManager, then routes each
 * known attribute to a host setter; invokeMethod does the same for script calls such as start,
 * pause, seeking, fullscreen, preload and buffering. Supported event names are recorded in
 * listenEvents, and one shared PlayerListener reports only the recorded names back to the page
 * through mCallback, converting times to seconds. Activity resume and pause are tracked in resumed
 * and forwarded to the host. The first instance created in the process sets up the shared media
 * cache.
 */
package org.dornetor.vivo.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.vivo.playersdk.common.cache.CacheManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.dornetor.component.callback.ComponentKey;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.view.video.VivoVideoView;
import org.dornetor.widgets.video.VideoPlayerInterface;
import org.dornetor.widgets.video.VideoPlayerManager;

public class VivoVideo extends Component {
    /**
     * Static, so the media cache is set up once per process, in a directory named after the
     * package of the first component created.
     */
    private static boolean cacheInitialized = false;
    private boolean resumed = true;
    /**
     * Holds names exactly as passed to addEventListener; the callbacks below look them up with
     * exact, case-sensitive strings.
     */
    private Set<String> listenEvents = new HashSet<>();

    public VivoVideo(HapEngine hapEngine, Context context, Container parent, int nodeId, ComponentKey componentKey, Map intent) {
        super(hapEngine, context, parent, nodeId, componentKey, intent);
        // Registers for activity state so onActivityResume and onActivityPause reach this
        // component.
        componentKey.addActivityStateListener(this);

        if (!cacheInitialized) {
            String sandboxDirName = hapEngine.getApplicationContext().getPackage();
            // The cache lives in a per-package "media_cache" folder under the external cache
            // directory.
            File cacheDir = new File(mContext.getExternalCacheDir(), sandboxDirName+"/media_cache");
            try {
                // The cache is initialised with this path whether or not the directory exists
                // afterwards; only an exception thrown here is logged.
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            } catch (Exception e) {
                SdkLogger.error("VivoVideo", Log.getStackTraceString(e));
            }
            // The size argument is 300 * 1024 * 1024 = 314,572,800, and the evictor is
            // EVICTOR_TYPE_LRUS.
            CacheManager.initialize(300L*1024L*1024L, CacheManager.EVICTOR_TYPE_LRUS, cacheDir.getAbsolutePath());
            cacheInitialized = true;
        }
    }

    @Override
    protected View createView() {
        return createVideoView();
    }

    protected VivoVideoView createVideoView() {
        // A missing "controls" attribute means the controller is shown.
        final boolean controls = Attributes.getBoolean(mAttributes.get("controls"), true);

        VivoVideoView view = new VivoVideoView(mContext);
        view.setComponent(this);
        view.setContollerVisibility(controls);

        // 0xee000000 is an ARGB colour: black with alpha 0xee, so nearly opaque.
        getOrCreateBackgroundComposer().setBackgroundColor(0xee000000);
        return view;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Before the view exists mHost is null, and only the flag changes.
        resumed = true;
        if (mHost!=null) {
            ((VivoVideoView)mHost).onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        resumed = false;
        if (mHost!=null) {
            ((VivoVideoView)mHost).onActivityPause();
        }
    }

    /**
     * True from construction until the first activity pause.
     */
    public boolean isResumed() {
        return resumed;
    }

    /**
     * VideoPlayerManager supplies the player for the VideoControl type; this component does not
     * construct it.
     */
    private VideoControl createPlayer() {
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        VideoControl player = manager.getPlayer(VideoControl.class);
        return player;
    }

    @Override
    protected boolean setProperty(String key, Object value) {
        // The player is attached on the first property set, so the host has one before any
        // attribute handler runs.
        if (((VivoVideoView)mHost).getPlayer() == null) {
            ((VivoVideoView)mHost).setPlayer(createPlayer());
        }

        switch (key) {
            case "src":
                setSrc(Attributes.getString(value));
                return true;
            case "autoplay":
                // Defaults when a value cannot be read: autoplay false, controls true, muted
                // false, objectFit "contain", enableCache false, titlebar true.
                setAutoPlay(Attributes.getBoolean(value, false));
                return true;
            case "poster":
                setPoster(Attributes.getString(value));
                return true;
            case "controls":
                setControls(Attributes.getBoolean(value, true));
                return true;
            case "muted":
                setMuted(Attributes.getBoolean(value, false));
                return true;
            case "objectFit":
                setObjectFit(Attributes.getString(value,"contain"));
                return true;
            case "enableCache":
                setEnableCache(Attributes.getBoolean(value, false));
                return true;
            case "titlebar":
                setTitleBarEnabled(Attributes.getBoolean(value, true));
                return true;
            case "title":
                setTitle(Attributes.getString(value));
                return true;
            // Unlike the other keys, "preload" breaks out of the switch, so after it is applied
            // the parent setProperty also sees it and decides the return value.
            case "preload":
                setPreloadMode(Attributes.getString(value));
                break;
        }
        // Keys not listed above are handled only by the parent.
        return super.setProperty(key, value);
    }

    private void setSrc(String src) {
        if (mHost == null) {
            return;
        }

        // A null or empty src clears the host's data source instead of being parsed.
        if (TextUtils.isEmpty(src)) {
            ((VivoVideoView)mHost).setDataSource(null);
            return;
        }

        Uri uri = tryParseUri(src);
        ((VivoVideoView)mHost).setDataSource(uri);
    }

    private void setAutoPlay(boolean autoplay) {
        if(mHost == null) {
            return;
        }
        ((VivoVideoView)mHost).setAutoPlay(autoplay);
    }

    private void setPoster(String poster) {
        if (mHost == null) {
            return;
        }

        // A null or empty poster clears the poster.
        if (TextUtils.isEmpty(poster)) {
            ((VivoVideoView)mHost).setPoster(null);
            return;
        }

        Uri uri = tryParseUri(poster);
        ((VivoVideoView)mHost).setPoster(uri);
    }

    private void setMuted(boolean muted) {
        if (mHost == null) {
            return;
        }

        ((VivoVideoView)mHost).setMuted(muted);
    }

    private void setControls(boolean controls) {
        if (mHost == null) {
            return;
        }

        ((VivoVideoView)mHost).setContollerVisibility(controls);
    }

    private void setObjectFit(String objectFit) {
        // An empty fit value leaves the current fit unchanged.
        if (TextUtils.isEmpty(objectFit)) {
            return;
        }

        if (mHost == null) {
            return;
        }

        ((VivoVideoView)mHost).setObjectFit(objectFit);
    }

    private void setEnableCache(boolean enableCache) {
        if (mHost ==null) {
            return;
        }
        ((VivoVideoView)mHost).setEnableCache(enableCache);
    }

    private void setTitleBarEnabled(boolean enabled) {
        ((VivoVideoView)mHost).setTitleBarEnabled(enabled);
    }

    private void setTitle(String title) {
        ((VivoVideoView)mHost).setTitle(title);
    }

    @Override
    protected boolean addEventListener(String type) {
        // Empty types, and calls made before the host exists, are reported as handled without
        // registering anything.
        if (TextUtils.isEmpty(type)) {
            return true;
        }

        if (mHost==null) {
            return true;
        }

        // The support check ignores case, but listenEvents keeps the string as given. For example,
        // "Start" passes the check, yet onStart looks for "start" and stays silent.
        if (!isSupportedEvent(type)) {
            return super.addEventListener(type);
        }

        listenEvents.add(type);

        // One listener serves every event. It is built only if the host has none and is set on the
        // host again on each call.
        VivoVideoView.PlayerListener listener = ((VivoVideoView)mHost).getPlayerListener();
        if (listener == null) {
            listener = new VivoVideoView.PlayerListener() {
                @Override
                public void onPrepared(VideoPlayerInterface player) {
                    // Each callback returns early unless the page registered that exact event
                    // name.
                    if (!listenEvents.contains("prepared")) {
                        return;
                    }
                    Map<String, Object> param = new HashMap<>();
                    // The duration is divided by 1000 and sent as a float: 90500 becomes 90.5.
                    param.put("duration", (float) (player.getDuration() / 1000.0f));
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "prepared",
                            VivoVideo.this,
                            param,
                            null
                    );
                }

                // Idle and preparing states have no page event.
                @Override
                public void onIdle() {
                }

                @Override
                public void onPreparing() {
                }

                @Override
                public void onStart() {
                    if (!listenEvents.contains("start")) {
                        return;
                    }
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "start",
                            VivoVideo.this,
                            null,
                            null
                    );
                }

                @Override
                public void onPlaying() {
                    if (!listenEvents.contains("playing")) {
                        return;
                    }
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "playing",
                            VivoVideo.this,
                            null,
                            null
                    );
                }

                @Override
                public void onPause() {
                    if (!listenEvents.contains("pause")) {
                        return;
                    }
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "pause",
                            VivoVideo.this,
                            null,
                            null
                    );
                }

                @Override
                public void onCompletion() {
                    if (!listenEvents.contains("finish")) {
                        return;
                    }
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "finish",
                            VivoVideo.this,
                            null,
                            null
                    );
                }

                @Override
                public boolean onError(int what, int extra) {
                    // Returns false when no page listens for errors, and true once the error codes
                    // have been sent to the page.
                    if (!listenEvents.contains("error")) {
                        return false;
                    }
                    SdkLogger.warn("VivoVideo", "Error, what:"+what+" extra:"+extra);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("what", what);
                    param.put("extra", extra);
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "error",
                            VivoVideo.this,
                            param,
                            null
                    );
                    return true;
                }

                @Override
                public void onTimeUpdate(long currentPosition) {
                    if (!listenEvents.contains("timeupdate")) {
                        return;
                    }
                    Map<String, Object> param = new HashMap<String, Object>();
                    // Same conversion as the duration: 12340 becomes 12.34 in "currenttime".
                    param.put("currenttime", (float)(currentPosition/1000.0f));
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "timeupdate",
                            VivoVideo.this,
                            param,
                            null
                    );
                }

                @Override
                public void onSeeking(long mSeekPos) {
                    if (!listenEvents.contains("seeking")) {
                        return;
                    }
                    Map<String, Object> param = new HashMap<String, Object>();
                    // Seek positions are converted the same way for both seeking and seeked.
                    param.put("currenttime", (float)(mSeekPos/1000.0f));
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "seeking",
                            VivoVideo.this,
                            param,
                            null
                    );
                }

                @Override
                public void onSeeked(long mSeekPos) {
                    if (!listenEvents.contains("seeked")) {
                        return;
                    }
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("currenttime", (float)(mSeekPos/1000.0f));
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "seeked",
                            VivoVideo.this,
                            param,
                            null
                    );
                }

                @Override
                public void onBufferingStart() {
                    if (!listenEvents.contains("bufferingstart")) {
                        return;
                    }
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "bufferingstart",
                            VivoVideo.this,
                            null,
                            null
                    );
                }

                @Override
                public void onBufferingEnd() {
                    if (!listenEvents.contains("bufferingend")) {
                        return;
                    }
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "bufferingend",
                            VivoVideo.this,
                            null,
                            null
                    );
                }

                @Override
                public void onFullscreenChange(boolean fullscreen) {
                    if (!listenEvents.contains("fullscreenchange")) {
                        return;
                    }
                    Map<String, Object> param = new HashMap<>();
                    // The new fullscreen state is passed as a boolean under "fullscreen".
                    param.put("fullscreen", fullscreen);
                    mCallback.onJsEventCallback(
                            getPageId(),
                            mRef,
                            "fullscreenchange",
                            VivoVideo.this,
                            param,
                            null
                    );
                }
            };
        }
        ((VivoVideoView)mHost).setPlayerListener(listener);
        return true;
    }

    /**
     * Accepts twelve event names, ignoring case; null or empty is rejected.
     */
    private boolean isSupportedEvent(String type) {
        if(TextUtils.isEmpty(type)){
            return false;
        }
        return "start".equalsIgnoreCase(type)
                || "prepared".equalsIgnoreCase(type)
                || "playing".equalsIgnoreCase(type)
                || "pause".equalsIgnoreCase(type)
                || "finish".equalsIgnoreCase(type)
                || "error".equalsIgnoreCase(type)
                || "timeupdate".equalsIgnoreCase(type)
                || "seeking".equalsIgnoreCase(type)
                || "seeked".equalsIgnoreCase(type)
                || "bufferingstart".equalsIgnoreCase(type)
                || "bufferingend".equalsIgnoreCase(type)
                || "fullscreenchange".equalsIgnoreCase(type);
    }

    @Override
    protected boolean removeEventListener(String type) {
        if (!isSupportedEvent(type)) {
            return super.removeEventListener(type);
        }

        // Removing the last supported event detaches the shared listener from the host, and a
        // later addEventListener builds a new one.
        listenEvents.remove(type);
        if (listenEvents.isEmpty() && mHost!=null) {
            ((VivoVideoView)mHost).setPlayerListener(null);
        }
        return true;
    }

    @Override
    public void invokeMethod(String methodName, Map args) {
        // start, pause, setCurrentTime, requestFullscreen and exitFullscreen must match exactly,
        // while preLoad, openBuffer and closeBuffer match without regard to case. Unknown names
        // are ignored.
        if ("start".equals(methodName)) {
            startPlayback();
        } else if ("pause".equals(methodName)) {
            pausePlayback();
        }else if ("setCurrentTime".equals(methodName)) {
            // Missing args or a missing "currenttime" does nothing.
            if (args == null || args.get("currenttime") == null) return;
            // Seconds become whole milliseconds by multiplying by 1000 and truncating: 2.5 becomes
            // 2500.
            setCurrentTime((int)(Attributes.getFloat(mHapEngine, args.get("currenttime"))*1000.0f));
        }else if("requestFullscreen".equals(methodName)){
            // older platform versions default to landscape
            int defaultOrientation;
            // Apps whose minimum platform version is below 1050 default to sensor landscape; all
            // others default to portrait.
            if (getMinPlatformVersion() < 1050) {
                defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            int orientation;
            if (args!=null) {
                Object screenOrientation = args.get("screenOrientation");
                // Only "portrait" and "landscape" are recognised. Any other value, or a missing
                // key, uses the default.
                if ("portrait".equals(screenOrientation)) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if ("landscape".equals(screenOrientation)) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    orientation = defaultOrientation;
                }
            } else {
                orientation = defaultOrientation;
            }

            requestFullscreen(orientation);
        } else if("exitFullscreen".equals(methodName)){
            exitFullscreen();
        } else if("preLoad".equalsIgnoreCase(methodName)) {
            preLoad();
        } else if ("openBuffer".equalsIgnoreCase(methodName)) {
            setBufferEnable(true);
        } else if ("closeBuffer".equalsIgnoreCase(methodName)) {
            setBufferEnable(false);
        }
    }

    private void startPlayback() {
        if (mHost == null) {
            return;
        }
        ((VivoVideoView)mHost).start();
    }

    private void pausePlayback() {
        if (mHost== null) {
            return;
        }
        ((VivoVideoView)mHost).pause();
    }

    private void setCurrentTime(int time) {
        if (mHost == null) {
            return;
        }
        ((VivoVideoView)mHost).setCurrentTime(time);
    }

    private void requestFullscreen(int orientation) {
        if (mHost== null) {
            return;
        }

        ((VivoVideoView)mHost).requestFullscreen(orientation);
    }

    private void exitFullscreen() {
        if (mHost== null) {
            return;
        }

        ((VivoVideoView)mHost).exitFullscreen();
    }

    private void preLoad() {
        // The "preLoad" method behaves like setting the preload attribute to "auto".
        String preloadMode = "auto";
        setPreloadMode(preloadMode);
    }

    private void setPreloadMode(String preloadMode) {
        if (mHost == null) return;
        // Any value other than "auto" or "none", including null, is treated as "none", and only
        // "auto" triggers the host preload.
        if (!TextUtils.equals(preloadMode, "auto") && !TextUtils.equals(preloadMode, "none")) {
            preloadMode = "none";
        }
        if (TextUtils.equals(preloadMode, "auto")) {
            ((VivoVideoView)mHost).preLoad();
        }
    }

    private void setBufferEnable(boolean enable){
        if(mHost!=null){
            ((VivoVideoView)mHost).setBufferEnable(enable);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Activity-state removal goes through mCallback, after which the host view is destroyed if
        // it exists.
        mCallback.removeActivityStateListener(this);
        if (mHost != null) {
            ((VivoVideoView)mHost).destroy();
        }
    }
}
