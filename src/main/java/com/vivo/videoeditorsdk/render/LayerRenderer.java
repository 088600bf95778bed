package com.vivo.videoeditorsdk.render;

/**
 * Stands in for the editor's OpenGL layer renderer: a plain stand-in that keeps the matrix state
 * the render nodes transform, and draws nothing (there is no GL surface here).
 */
public class LayerRenderer {
    /** Alpha below which the texture shader discards a fragment. */
    public static float clipLevel = 0.0f;

    /** The frame buffer the layers draw into instead of the surface, while set. */
    public GLFrameBuffer listener;
    private final MatrixState matrixState = new MatrixState();
    private boolean enabled = true;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * The matrix state of the layer being drawn; render nodes save, transform and restore it.
     */
    public MatrixState isVideoReady() {
        return matrixState;
    }

    /**
     * Sets the size of the surface drawn on.
     */
    public void getFrame(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /** Width of the surface drawn on. */
    public int getName() {
        return surfaceWidth;
    }

    /** Height of the surface drawn on. */
    public int onPrepared() {
        return surfaceHeight;
    }

    /**
     * Sets up the renderer's programs; this stand-in has none.
     */
    public void getDuration() {
        matrixState.reset();
    }

    /**
     * Begins a frame: the layer transforms start from identity.
     */
    public void getTrackIndex() {
        matrixState.reset();
    }

    /**
     * Ends a frame; nothing is queued here.
     */
    public void getLayerIndex() {
    }

    /**
     * Releases the renderer's programs; this stand-in has none.
     */
    public void release() {
        surfaceWidth = 0;
        surfaceHeight = 0;
    }

    /**
     * Whether this renderer draws (and edits) the frames it is given.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void drawLayer(QuadMesh mesh, Geometry target, Geometry mask) {
        // no GL surface: nothing to draw on
    }

    public void drawWithFilterRenderer(QuadMesh mesh, Geometry colors) {
        // no GL surface: nothing to draw on
    }

    public void drawFrame(Geometry frame) {
        // no GL surface: nothing to draw on
    }
}
