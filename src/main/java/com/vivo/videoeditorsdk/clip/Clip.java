package com.vivo.videoeditorsdk.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.GlUtil;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.util.BitmapUtil;
import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.videoeditor.MediaSample;

/**
 * Base of the clips of a video project (ImageClip, MediaClip): duration, frame size, display
 * modes, the effect, transition and LUT set on it, and its listeners.
 */
public abstract class Clip {
    private static final String TAG = "Clip";
    /** LUT applied to a clip's frames until one is set: 0, none. */
    public static int defaultLutType = 0;

    /** Told when decoding a clip fails (error code) after it was prepared. */
    public interface ClipStateListener {
        void onFrameChanged(Clip clip, int error);
    }

    /** Told when a seek started with seekToAsync has landed. */
    public interface SeekCompleteListener {
        void onSeekComplete(Clip clip);
    }

    /**
     * Gets each decoded video frame to edit into the target texture; true when it drew one.
     */
    public interface EditFrameListener {
        boolean onFrameAvailable(Geometry frame, int targetTextureId, int width, int height, int editFrameIndex);
    }

    /** Told once whether a clip could be prepared. */
    public interface ClipEventListener {
        void onPrepareSuccess(Clip clip);

        void onPrepareFailed(Clip clip, int errorCode);
    }

    protected int duration;
    /** Frame width and height of the clip's source. */
    protected int trackIndex;
    protected int layerIndex;
    protected int lutType = defaultLutType;
    protected int mirrorMode;
    protected int cropMode;
    protected int fillMode;
    protected int fillAspect;
    protected int solidAlpha;
    protected int frameIndex;
    protected ScaleMode scaleMode = ScaleMode.Fill;
    protected boolean videoPrepared;
    protected boolean audioPrepared;
    protected boolean videoEnabled = true;
    protected boolean audioEnabled = true;
    protected boolean looping;
    protected boolean paused;
    protected boolean enabled = true;
    protected float[] transformMatrix;
    protected ClipStateListener frameListener;
    protected ClipEventListener eventListener;
    protected EditFrameListener editFrameListener;
    String effectId;
    String transitionId;
    int transitionType;
    String lutId;
    int lutTexture;
    int editFrameTexture;
    int editFrameWidth;
    int editFrameHeight;

    /**
     * An ImageClip for a file BitmapFactory can read as an image, a MediaClip for anything else;
     * null for an empty path.
     */
    public static Clip createClip(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (BitmapUtil.isAssetPath(path)) {
            return new ImageClip(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outMimeType != null && options.outMimeType.startsWith("image/")) {
            return new ImageClip(path);
        }
        return new MediaClip(path);
    }

    public abstract String getName();

    public abstract void release();

    public abstract Geometry renderFrame(LayerRenderer layerRenderer, int timeMs, int maxWaitMs);

    public Geometry renderFrame(LayerRenderer layerRenderer, int timeMs, int maxWaitMs, int editFrameIndex) {
        return renderFrame(layerRenderer, timeMs, maxWaitMs);
    }

    /**
     * Audio of the clip for the next samples; a clip without audio gives silence.
     */
    public MediaSample getFrame(int samples, int timeoutMs) {
        MediaSample silence = MediaSample.createPcmSample(samples);
        silence.flags = 4;
        return silence;
    }

    public void onPrepared() {
    }

    /**
     * Moves the clip to timeMs; a clip that shows one image has nothing to move.
     */
    public void seekTo(int timeMs) {
    }

    /**
     * Seeks and tells the listener once the clip is at timeMs.
     */
    public void seekToAsync(int timeMs, SeekCompleteListener listener) {
        seekTo(timeMs);
        if (listener != null) {
            listener.onSeekComplete(this);
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public boolean isVideoReady() {
        return videoPrepared;
    }

    public boolean isAudioReady() {
        return audioPrepared && audioEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }

    public String getTransitionId() {
        return transitionId;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public void setTransition(String transitionId, int transitionType) {
        this.transitionId = transitionId;
        this.transitionType = transitionType;
    }

    /**
     * The LUT image (a file path) applied to the clip's frames; it is loaded on the next frame.
     */
    public void setLutId(String lutId) {
        if (TextUtils.equals(this.lutId, lutId)) {
            return;
        }
        releaseLutTexture();
        this.lutId = lutId;
    }

    public void setFrameListener(ClipStateListener listener) {
        this.frameListener = listener;
    }

    public void notifyFrameChanged(int error) {
        ClipStateListener listener = frameListener;
        if (listener != null) {
            listener.onFrameChanged(this, error);
        }
    }

    public EditFrameListener getActiveFrameListener() {
        return editFrameListener;
    }

    /**
     * The texture of the LUT image, loaded on the GL thread the first time; 0 without a LUT or
     * when its image cannot be read.
     */
    public int getLutTexture() {
        if (lutTexture == 0 && !TextUtils.isEmpty(lutId)) {
            Bitmap lut = BitmapFactory.decodeFile(lutId);
            if (lut == null) {
                Logger.error(TAG, "cannot read lut " + lutId);
                return 0;
            }
            lutTexture = GlUtil.createTexture(lut);
            lut.recycle();
        }
        return lutTexture;
    }

    public void releaseLutTexture() {
        if (lutTexture != 0) {
            GlUtil.deleteTexture(lutTexture);
            lutTexture = 0;
        }
    }

    /**
     * A texture of width x height for the edit-frame listener to draw into, made again when the
     * size changes.
     */
    public int getEditFrameTexture(int width, int height) {
        if (editFrameTexture != 0 && (width != editFrameWidth || height != editFrameHeight)) {
            releaseEditFrameTexture();
        }
        if (editFrameTexture == 0) {
            editFrameTexture = GlUtil.createTexture(width, height);
            editFrameWidth = width;
            editFrameHeight = height;
        }
        return editFrameTexture;
    }

    public void releaseEditFrameTexture() {
        if (editFrameTexture != 0) {
            GlUtil.deleteTexture(editFrameTexture);
            editFrameTexture = 0;
        }
    }
}
