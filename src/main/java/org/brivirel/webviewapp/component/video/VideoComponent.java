/*
 * Native "n-video" component that links a web page to a VideoView host view. Page props arrive
 * through applyProps and are pushed into the view: source, controls, autoplay, mute, object fit,
 * poster and event bindings. View callbacks travel back to the page as bind* events through
 * sendEvent. The player is created, as an ExoVideoPlayer, when a src prop arrives and the view has
 * no player yet. On activity pause the component saves the position and whether playback was
 * running, and resume uses that to restart. When preparation finishes, onPrepared sizes the view,
 * then seeks to any saved position and starts, or starts because of autoplay.
 */
package org.brivirel.webviewapp.component.video;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

import org.brivirel.component.callback.ComponentHostCallbacks;
import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.bridge.WebBridgeListener;
import org.brivirel.webviewapp.component.NativeComponent;
import org.brivirel.webviewapp.extentions.Action;
import org.brivirel.webviewapp.extentions.Parameter;
import org.json.JSONException;
import org.json.JSONObject;

@Action(name = "n-video",
        parameters = {
                @Parameter(name = "src"),
                @Parameter(name = "controls"),
                @Parameter(name = "muted"),
                @Parameter(name = "objectFit"),
                @Parameter(name = "poster"),
                @Parameter(name = "autoplay"),
                @Parameter(name = "bindtimeupdate"),
                @Parameter(name = "bindplay"),
                @Parameter(name = "bindpause"),
                @Parameter(name = "bindended"),
                @Parameter(name = "currentTime"),
                @Parameter(name ="duration"),
                @Parameter(name = "bindfullscreenchange"),
                @Parameter(name = "binderror")
        }
)
public class VideoComponent extends NativeComponent implements ComponentHostCallbacks {

    private String src;
    private static String keyType = "type";
    private static String keyPageId = "pageId";
    private static String keyId = "id";
    private boolean autoPlay;
    private boolean paused;
    private boolean controlsVisible = true;
    // Set when the activity pauses while the player is playing or preparing, so that resume starts
    // playback again. Pause never clears it. Resume clears it after restarting playback, as do
    // resetPlaybackState and setPlayingOnResume(false).
    private boolean playingOnResume;
    // A value of -1 means no position is saved. onActivityPause stores the current position, and
    // onPrepared uses it to seek, start playback and reset it to -1.
    private int savedPosition = -1;
    // onPrepared sets both flags to true together. From then on adjustLayout returns early, so
    // later prepares leave the layout as it is.
    private boolean prepared = false;
    private boolean sizeFixed = false;

    public VideoComponent(QaWebView webView, Context context, String id) {
        super(webView, context, id);
    }

    @Override
    public void setComponentCallback(WebBridgeListener listener) {
        super.setComponentCallback(listener);
        // Reports attachment to the host as soon as the callback is set; destroy reports the
        // matching detachment.
        componentCallback.onComponentAttached(this);
    }

    @Override
    public View createViewImpl() {
        return createVideoView();
    }

    @Override
    protected void refreshLayout() {
        // Page-driven relayout is skipped while in fullscreen, so the page's size for the view
        // does not apply over the fullscreen view.
        if (hostView == null || !((VideoView) hostView).isFullscreen()) {
            super.refreshLayout();
        } else {
            Log.d("Video", "video view in fullscreen mode.");
        }
    }
    public VideoView createVideoView() {
        final VideoView videoView = new VideoView(context);
        videoView.setNativeComponent(this);
        videoView.setOnPreparedListener(new VideoView.PreparedListener() {
            @Override
            public void onPrepared(VideoPlayer p) {
                // Prepares that finish after the host view is gone or has left the window are
                // ignored.
                if (hostView == null || !((VideoView) hostView).isAttachedToWindow()) {
                    return;
                }
                VideoPlayer player = p;
                float density = context.getResources().getDisplayMetrics().density;
                // A style width or height is multiplied by screen density. If no style is set, the
                // video's own size is used instead. For example, a style width of 200 at density
                // 2.0 gives 400 px, and with no style a 640-wide video gives 1280. This runs
                // before setPrepared and setSizeFixed, so on the first prepare adjustLayout sees
                // both flags false and applies both sizes unchanged.
                adjustLayout(
                        Math.round(styles.optInt("width", player.getVideoWidth()) * density),
                        Math.round(styles.optInt("height", player.getVideoHeight()) * density));
                setPrepared(true);
                setSizeFixed(true);
                int saved = getSavedPosition();
                // A saved position wins over autoplay. It is sought to and playback is started,
                // even when autoplay is off.
                if (saved > -1) {
                    player.seekTo(saved);
                    setSavedPosition(-1);
                    videoView.start();
                } else if (autoPlay) {
                    videoView.start();
                }
            }
        });
        videoView.setOnPauseListener(new VideoView.PauseListener() {
            @Override
            public void onPause() {
                sendEvent("bindpause", "eventhandle", null);
            }
        });
        videoView.setOnCompletionListener(new VideoView.CompletionListener() {
            @Override
            public void onCompletion() {
                sendEvent("bindended", "eventhandle", null);
            }
        });
        videoView.setOnErrorListener(new VideoView.ErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                sendEvent("binderror", "eventhandle", null);
                return false;
            }
        });
        return videoView;
    }

    @Override
    public void bindProps(JSONObject props) {
        if (props == null) {
            return;
        }
        // Null props are ignored, so the previous props stay in place.
        this.props = props;
    }


    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityResume() {
        // playingOnResume is cleared once it has restarted playback, so a later resume only
        // restarts playback if the next pause found the player playing.
        paused = false;
        if (hostView != null) {
            ((VideoView) hostView).resetPauseResumeFlag();
            if (playingOnResume) {
                ((VideoView) hostView).start();
                playingOnResume = false;
            }
        }
    }

    @Override
    public void onActivityPause() {
        // The position is saved whenever a host view exists, whether or not it was playing. If the
        // player is playing or still preparing, playingOnResume is set so resume will call start.
        // A player that is still preparing is also released.
        paused = true;
        if (hostView != null) {
            ((VideoView) hostView).savePauseResumeFlag();
            setSavedPosition(((VideoView) hostView).getCurrentPosition());
            VideoPlayer player = ((VideoView) hostView).getPlayer();
            if (player != null && (player.isPlaying() || player.isPreparing())) {
                playingOnResume = true;
                if (player.isPreparing()) {
                    player.release();
                }
            }
            ((VideoView) hostView).pause();
        }
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    }

    @Override
    public void onUserLeaveHint() {
    }

    @Override
    public void destroy() {
        // Listeners are cleared before the detach and super.destroy, so later view callbacks
        // cannot send events for this component.
        if (hostView != null) {
            ((VideoView) hostView).setOnPreparedListener(null);
            ((VideoView) hostView).setOnErrorListener(null);
            ((VideoView) hostView).setOnPauseListener(null);
            ((VideoView) hostView).setOnCompletionListener(null);
        }
        if (componentCallback != null) {
            componentCallback.onComponentDetached(this);
        }
        super.destroy();
    }


    /**
     * Reports current time and duration (in seconds) through the bindtimeupdate event.
     */
    public void listenTimeUpdate() {
        if (hostView != null) {
            ((VideoView) hostView).setOnTimeUpdateListener(new VideoView.TimeUpdateListener() {
                @Override
                public void onTimeUpdate() {
                    // Positions come in milliseconds and are divided by 1000.0f. For example, 2500
                    // becomes 2.5, and a duration of -1, which ExoVideoPlayer reports for
                    // non-seekable streams, becomes -0.001.
                    JSONObject data = new JSONObject();
                    try {
                        if (hostView != null) {
                            data.put("currentTime", ((VideoView) hostView).getCurrentPosition() / 1000.0f);
                            data.put("duration", ((VideoView) hostView).getPlayer().getDuration() / 1000.0f);
                            sendEvent("bindtimeupdate", "eventhandle", data);
                        } else {
                            Log.e("Video", "host is null when trying to get currentPosisition and duration.");
                        }
                    } catch (JSONException e) {
                        Log.e("Video", e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Reports fullscreen state and direction through the bindfullscreenchange event.
     */
    public void listenFullscreenChange() {
        if (hostView != null) {
            ((VideoView) hostView).setOnFullscreenChangeListener(new VideoView.FullscreenChangeListener() {

                @Override
                public void onFullscreenChange(boolean fullScreen) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("fullScreen", fullScreen);
                        // Direction is "vertical" when the application's configuration is
                        // landscape and "horizontal" otherwise. The event is still sent if putting
                        // data into the JSON fails.
                        String videoOrientation = "horizontal";
                        int screenOrientation = ((VideoView) hostView).getContext().getApplicationContext().getResources().getConfiguration().orientation;
                        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
                            videoOrientation = "vertical";
                        }
                        data.put("direction", videoOrientation);
                    } catch (JSONException e) {
                        Log.e("Video", e.getMessage(), e);
                    }
                    sendEvent("bindfullscreenchange", "eventhandle", data);
                }
            });
        }
    }



    @Override
    public void applyStyles(JSONObject styles) {


    }


    @Override
    public void applyProps(JSONObject props) {
        // Each key is handled in the order props.keys() returns. Keys with no case here are
        // ignored.
        for (Iterator<String> iter = props.keys(); iter.hasNext();) {
            switch(iter.next()) {
                case "src":
                    // A player is created only when the view has none, so later src changes reuse
                    // the same player.
                    if (hostView != null && ((VideoView) hostView).getPlayer() == null) {
                        ((VideoView) hostView).setPlayer(createPlayer(context));
                    }
                    setSrc(props.optString("src"));
                    break;
                case "controls":
                    controlsVisible = props.optBoolean("controls");
                    setControlsVisible(controlsVisible);
                    break;
                case "autoplay":
                    setAutoPlay(props.optBoolean("autoplay"));
                    break;
                case "muted":
                    setMuted(props.optBoolean("muted"));
                    break;
                case "objectFit":
                    if (hostView != null) {
                        // A missing objectFit falls back to "contain"; an empty string is ignored
                        // by setObjectFit.
                        setObjectFit(props.optString("objectFit", "contain"));
                    }
                    break;
                case "poster":
                    setPoster(props.optString("poster"));
                    break;
                case "bindtimeupdate":
                    if (hostView != null) {
                        listenTimeUpdate();
                    }
                    break;
                case "bindfullscreenchange":
                    // No hostView check is needed here, because listenFullscreenChange does that
                    // check itself.
                    listenFullscreenChange();
                    break;
                default:
                    break;

            }

        }

    }

    public boolean isPlayingOnResume() {
        return playingOnResume;
    }

    public void setPlayingOnResume(boolean playingOnResume) {
        this.playingOnResume = playingOnResume;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    public void setMuted(boolean muted) {
        if (hostView != null) {
            ((VideoView) hostView).setMuted(muted);
        }
    }

    public void setControlsVisible(boolean controlsVisible) {
        if (hostView != null) {
            ((VideoView) hostView).switchControlsVisibility(controlsVisible);
        }
    }

    protected VideoPlayer createPlayer(Context context) {
        return new ExoVideoPlayer(context);
    }

    public void setSrc(String src) {
        if (hostView == null) {
            return;
        }
        // Saved position and the resume flag are reset only when the source really changes, from
        // non-null to null or to a different string. Sending the same src again keeps them, while
        // "" after a real URL counts as a change.
        if (src == null) {
            if (this.src != null) {
                resetPlaybackState();
            }
        } else if (src != null && !src.equals(this.src)) {
            resetPlaybackState();
        }
        this.src = src;
        // A null or empty src clears the view's URI instead of parsing it.
        if (TextUtils.isEmpty(src)) {
            ((VideoView) hostView).setVideoURI(null);
        } else {
            ((VideoView) hostView).setVideoURI(tryParseUri(src));
        }
    }

    private void setObjectFit(String type) {
        if (TextUtils.isEmpty(type) || hostView == null) {
            return;
        }
        ((VideoView) hostView).setObjectFit(type);
    }

    public void onPlay() {
        sendEvent("bindplay", "eventhandle", null);
    }

    public boolean isPaused() {
        return paused;
    }

    private void resetPlaybackState() {
        // Cleared so a new source does not seek to the old source's position or restart on resume
        // because of it.
        playingOnResume = false;
        savedPosition = -1;
    }

    public void setAutoPlay(boolean autoPlay) {
        // Kept on the component as well as the view, because onPrepared reads autoPlay directly.
        this.autoPlay = autoPlay;
        if (hostView != null) {
            ((VideoView) hostView).setAutoPlay(autoPlay);
        }
    }

    private void adjustLayout(int width, int height) {
        // Returns without changes for a zero dimension, a missing view, or fullscreen.
        if (width == 0 || height == 0 || hostView == null || ((VideoView) hostView).isFullscreen()) {
            return;
        }

        boolean prepared = isPrepared();
        boolean fixedSize = isSizeFixed();

        // If prepared and size is fixed, then there is no need to adjust the
        // layout.
        if (prepared && fixedSize) {
            return;
        }

        // Aspect ratio of the requested size, used below to derive one side from the other. For
        // example, 1000 by 500 gives 2.0.
        float percent = (float) width / height; 
        float targetWidth = width;
        float targetHeight = height;

        boolean needsLayout = false;
        ViewGroup.LayoutParams params = ((VideoView) hostView).getLayoutParams();

        // When only one of the flags is set, derive the other dimension from the aspect ratio
        if (prepared || fixedSize) {
            // When the size is fixed but the video is not prepared, width is derived from the
            // height. The height is params.height unless the measured height is larger than the
            // requested height or params.height is negative, and in those cases the measured
            // height is used. For example, a ratio of 2.0 with a height of 300 gives a width of
            // 600, and the height is left unchanged.
            if (!isPrepared() && isSizeFixed()) { // not prepared, size fixed
                targetWidth = Math.round(
                        (((VideoView) hostView).getMeasuredHeight() <= height && params.height >= 0 ?
                        params.height : ((VideoView) hostView).getMeasuredHeight()) * percent);
                targetHeight = -1f;
            } else if (isPrepared() && !isSizeFixed()) {
                // When prepared but not fixed, height is derived from the width. For example, a
                // ratio of 2.0 with params.width 600 gives a height of 300, and the width is left
                // unchanged. A negative params.width, which means match or wrap, falls back to the
                // measured width.
                targetHeight = Math.round(
                        (((VideoView) hostView).getMeasuredWidth() <= width && params.width >= 0 ?
                        params.width : ((VideoView) hostView).getMeasuredWidth()) / percent);
                targetWidth = -1f;
            } else {
                targetWidth = -1f;
                targetHeight = -1f;
            }
        }

        // Applies width
        if (targetWidth != -1f) {
            needsLayout = true;
            params.width = (int) targetWidth;
        }

        // Applies height
        if (targetHeight != -1F) {
            needsLayout = true;
            params.height = (int) targetHeight;
        }

        // A layout is requested only when a LayoutParams value changed, so the new size takes
        // effect.
        if (needsLayout) {
            ((VideoView) hostView).requestLayout();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isSizeFixed() {
        return sizeFixed;
    }

    public void setSizeFixed(boolean sizeFixed) {
        this.sizeFixed = sizeFixed;
    }

    public void setPoster(String src) {
        if (hostView == null) {
            return;
        }
        // A null or empty poster source clears the poster instead of parsing it.
        if (TextUtils.isEmpty(src)) {
            ((VideoView) hostView).setPoster(null);
        } else {
            ((VideoView) hostView).setPoster(tryParseUri(src));
        }
    }
}
