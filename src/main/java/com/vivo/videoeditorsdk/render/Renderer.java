/*
 * Base for GL drawers: draw renders one mesh, release frees GL objects.
 */
package com.vivo.videoeditorsdk.render;

public abstract class Renderer {
    abstract void draw(QuadMesh bounds, Geometry target, Geometry mask, LayerRenderer layerRenderer);

    abstract void release();
}
