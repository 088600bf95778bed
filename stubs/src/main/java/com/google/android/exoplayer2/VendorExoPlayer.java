// Stand-in for the vendor ExoPlayer fork's player members: switches kept, the served player plays.
// No real ExoPlayer has them: the builder's a (check the surface texture) and b (run in a work
// thread), and the player's preload, seek, frame-skip and pause switches. Beside the real ExoPlayer
// 2.19.1 the served player plays as it always does; destroySurface and setVideoTrackEnabled hand on
// to the served player's own calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public class VendorExoPlayer extends SimpleExoPlayer {
    private final boolean checkSurfaceTexture;
    private final boolean runInWorkThread;
    private boolean adjustSeekOnlyOnce;
    private boolean preload;
    private boolean retryWhenPreloadTimeOut;
    private boolean skipNonReferenceFrame;
    private boolean stopWorkWhenPause;

    VendorExoPlayer(ExoPlayer.Builder builder, boolean checkSurfaceTexture, boolean runInWorkThread) {
        super(builder);
        this.checkSurfaceTexture = checkSurfaceTexture;
        this.runInWorkThread = runInWorkThread;
    }

    public void setAdjustSeekOnlyOnce(boolean adjustSeekOnlyOnce) {
        this.adjustSeekOnlyOnce = adjustSeekOnlyOnce;
    }

    public void setIsPreload(boolean preload) {
        this.preload = preload;
    }

    public void setRetryWhenPreloadTimeOut(boolean retryWhenPreloadTimeOut) {
        this.retryWhenPreloadTimeOut = retryWhenPreloadTimeOut;
    }

    public void setSkipNonReferenceFrame(boolean skipNonReferenceFrame) {
        this.skipNonReferenceFrame = skipNonReferenceFrame;
    }

    public void setStopWorkWhenPause(boolean stopWorkWhenPause) {
        this.stopWorkWhenPause = stopWorkWhenPause;
    }

    public void destroySurface() {
        clearVideoSurface();
    }

    public void setVideoTrackEnabled(boolean videoTrackEnabled) {
        setTrackSelectionParameters(getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, !videoTrackEnabled).build());
    }

    /**
     * The fork's builder: the served builder's calls, and a and b.
     */
    public static final class Builder {
        private final ExoPlayer.Builder builder;
        private boolean checkSurfaceTexture;
        private boolean runInWorkThread;

        public Builder(Context context) {
            builder = new ExoPlayer.Builder(context);
        }

        public Builder setRenderersFactory(RenderersFactory renderersFactory) {
            builder.setRenderersFactory(renderersFactory);
            return this;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            builder.setTrackSelector(trackSelector);
            return this;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            builder.setLoadControl(loadControl);
            return this;
        }

        public Builder a(boolean checkSurfaceTexture) {
            this.checkSurfaceTexture = checkSurfaceTexture;
            return this;
        }

        public Builder b(boolean runInWorkThread) {
            this.runInWorkThread = runInWorkThread;
            return this;
        }

        public VendorExoPlayer build() {
            builder.buildCalled = true;
            return new VendorExoPlayer(builder, checkSurfaceTexture, runInWorkThread);
        }
    }
}
