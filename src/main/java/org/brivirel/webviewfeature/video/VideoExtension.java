/*
 * Handles "system.videocontext" bridge calls that let a web page control native video components.
 * createVideoContext builds a VideoContextFeature for the id in the first argument, binds it to
 * the request, registers it and returns the value from register. Later calls find that context by
 * the request's component id through findVideoComponent. Each playback action then runs on the
 * activity's UI thread against the component's host view, and only logs when the component or the
 * view is missing. Hosts other than WebAppHost get NOT_SUPPORTED; every other call, known or not,
 * gets SUCCESS.
 */
package org.brivirel.webviewfeature.video;

import android.util.Log;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.component.video.VideoComponent;
import org.brivirel.webviewapp.component.video.VideoContextFeature;
import org.brivirel.webviewapp.component.video.VideoView;
import org.json.JSONException;

public class VideoExtension extends WebFeatureExtension {
    @Override
    public String getName() {
        return "system.videocontext";
    }

    @Override
    protected Response2 invokeInner(final Request2 request) throws Exception {
        // Every action, including createVideoContext, requires a WebAppHost.
        if (!(request.getHost() instanceof WebAppHost)) {
            return Response2.NOT_SUPPORTED;
        }
        String action = request.getAction();
        if ("createVideoContext".equals(action)) {
            return this.createContext(request);
        } else if ("play".equals(action)) {
            this.playVideo(request);
        } else if ("pause".equals(action)) {
            this.pauseVideo(request);
        } else if ("stop".equals(action)) {
            this.stopVideo(request);
        } else if ("seek".equals(action)) {
            this.seekVideo(request);
        } else if ("exitFullScreen".equals(action)) {
            this.exitFullScreen(request);
        } else if ("requestFullScreen".equals(action)) {
            this.enterFullScreen(request);
        }

        // Returned as soon as UI work is queued, and also when no component was found, so the
        // caller learns of such failures only through the log.
        return Response2.SUCCESS;
    }

    private Response2 createContext(Request2 request) throws JSONException {
        // The video id is read from argument key "0", the first positional argument.
        String videoId = request.getArgs().optString("0");
        VideoContextFeature videoContext = new VideoContextFeature(videoId);
        // Binding now means later lookups find the component directly; findVideoComponent binds
        // lazily if the component is still missing.
        videoContext.bindComponent(request);
        // The value returned by register is sent back to the page, and lookups use the same
        // registry keyed by the request's component id.
        return new Response2(FeatureRegistry.getInstance().register(videoContext));
    }

    private void enterFullScreen(Request2 request) {
        // Like the other playback methods, this resolves the component on the calling thread but
        // touches the view only on the UI thread.
        VideoComponent component = this.findVideoComponent(request);
        if (component == null) {
            Log.e("VideoExtension", "videoComponent is null.");
        } else {
            request.getHost()
                    .getActivity()
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The host view is read when the runnable runs, so it is null
                                    // if the component has no view by then.
                                    VideoView view = (VideoView) component.getHostView();
                                    if (view == null) {
                                        Log.e("VideoExtension", "videoView is null.");
                                    } else {
                                        view.requestFullscreen();
                                    }
                                }
                            });
        }
    }

    private void exitFullScreen(Request2 request) {
        VideoComponent component = this.findVideoComponent(request);
        if (component == null) {
            Log.e("VideoExtension", "videoComponent is null.");
        } else {
            request.getHost()
                    .getActivity()
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    VideoView view = (VideoView) component.getHostView();
                                    if (view == null) {
                                        Log.e("VideoExtension", "videoView is null.");
                                    } else {
                                        view.exitFullscreen();
                                    }
                                }
                            });
        }
    }

    /**
     * Same lookup-then-post pattern as enterFullScreen, ending in pause().
     */
    private void pauseVideo(Request2 request) {
        VideoComponent component = this.findVideoComponent(request);
        if (component == null) {
            Log.e("VideoExtension", "videoComponent is null.");
        } else {
            request.getHost()
                    .getActivity()
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    VideoView view = (VideoView) component.getHostView();
                                    if (view == null) {
                                        Log.e("VideoExtension", "videoView is null.");
                                    } else {
                                        view.pause();
                                    }
                                }
                            });
        }
    }

    /**
     * Play is carried out through VideoView.start().
     */
    private void playVideo(Request2 request) {
        VideoComponent component = this.findVideoComponent(request);
        if (component == null) {
            Log.e("VideoExtension", "videoComponent is null.");
        } else {
            request.getHost()
                    .getActivity()
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    VideoView view = (VideoView) component.getHostView();
                                    if (view == null) {
                                        Log.e("VideoExtension", "videoView is null.");
                                    } else {
                                        view.start();
                                    }
                                }
                            });
        }
    }

    /**
     * Stop is forwarded to VideoView.stop() on the UI thread.
     */
    private void stopVideo(Request2 request) {
        VideoComponent component = this.findVideoComponent(request);
        if (component == null) {
            Log.e("VideoExtension", "videoComponent is null.");
        } else {
            request.getHost()
                    .getActivity()
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    VideoView view = (VideoView) component.getHostView();
                                    if (view == null) {
                                        Log.e("VideoExtension", "videoView is null.");
                                    } else {
                                        view.stop();
                                    }
                                }
                            });
        }
    }

    private void seekVideo(final Request2 request) throws JSONException {
        // The argument is multiplied by 1000, so "12" becomes 12000. optInt yields 0 when the
        // argument is absent, which seeks to the start.
        final int time = request.getArgs().optInt("0") * 1000;
        final VideoComponent component = this.findVideoComponent(request);
        if (component == null) {
            Log.e("VideoExtension", "videoComponent is null.");
        } else {
            request.getHost().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoView view = (VideoView) component
                            .getHostView();
                    if (view == null) {
                        Log.e("VideoExtension", "videoView is null.");
                    } else {
                        // clamp the seek position to [0, duration]
                        int duration = view.getPlayer().getDuration();
                        // With a duration of 60000: a time of 75000 becomes 60000, -5000 becomes
                        // 0, and 30000 passes through unchanged.
                        if (time > duration) {
                            view.setCurrentTime(duration);
                        } else if (time < 0) {
                            view.setCurrentTime(0);
                        } else {
                            view.setCurrentTime(time);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null when no entry is registered under the request's component id. The cast assumes
     * any entry found is a VideoContextFeature. The lazy bind can still leave the component null,
     * and callers check for that.
     */
    private VideoComponent findVideoComponent(Request2 request) {
        int componentId = request.getComponentId();
        VideoContextFeature videoContext =
                (VideoContextFeature) FeatureRegistry.getInstance().get(componentId);
        if (videoContext == null) {
            return null;
        } else {
            if (videoContext.getComponent() == null) {
                videoContext.bindComponent(request);
            }

            return videoContext.getComponent();
        }
    }
}
