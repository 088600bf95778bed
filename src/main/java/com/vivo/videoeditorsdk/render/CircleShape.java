package com.vivo.videoeditorsdk.render;

import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.render2.MaskLayer;

/**
 * A filled circle, drawn as a fan of SEGMENTS triangles around its center.
 */
public class CircleShape extends MaskLayer {
    static final int SEGMENTS = 32;
    FloatValue center;
    FloatValue radius;
    FloatValue color;
    QuadMesh mesh;
    Geometry colors;

    public void setCenter(FloatValue center) {
        this.center = center;
    }

    public void setRadius(FloatValue radius) {
        this.radius = radius;
    }

    public void setColor(FloatValue color) {
        this.color = color;
    }

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        int n = SEGMENTS + 2;
        if (mesh == null) {
            mesh = new QuadMesh();
            mesh.allocate(n);
            colors = new Geometry();
            colors.allocate(n);
        }
        float cx = center != null ? center.get(0) : 0.0f;
        float cy = center != null ? center.get(1) : 0.0f;
        float r = radius != null ? radius.get(0) : 0.0f;
        mesh.setVertex(cx, cy, 0.0f, 0);
        for (int i = 0; i <= SEGMENTS; i++) {
            double a = 2 * Math.PI * i / SEGMENTS;
            mesh.setVertex(cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0.0f, i + 1);
        }
        for (int i = 0; i < n; i++) {
            if (color != null) {
                colors.setVertexColor(color.get(0), color.get(1), color.get(2), i);
            } else {
                colors.setVertexColor(0.0f, 0.0f, 0.0f, i);
            }
        }
        layerRenderer.drawWithFilterRenderer(mesh, colors);
    }
}
