package com.vivo.videoeditorsdk.render;

/**
 * Stands in for the editor's OpenGL layer renderer: a plain stand-in that keeps the matrix state
 * the render nodes transform, and draws nothing (there is no GL surface here).
 */
public class LayerRenderer {
    /** Alpha below which the texture shader discards a fragment. */
    public static float clipLevel = 0.0f;

    private final MatrixState matrixState = new MatrixState();

    /**
     * The matrix state of the layer being drawn; render nodes save, transform and restore it.
     */
    public MatrixState isVideoReady() {
        return matrixState;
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
