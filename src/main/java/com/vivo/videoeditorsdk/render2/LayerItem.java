package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.QuadMesh;

/**
 * A rectangle of the theme: drawn with its texture (and mask) when it has one, else filled with
 * its color.
 */
public class LayerItem extends MaskLayer {
    TextureRenderSource texture;
    TextureRenderSource mask;
    FloatValue color;
    String renderItem;
    QuadMesh bounds = new QuadMesh();
    Geometry colors;

    public LayerItem() {
        bounds.setBounds(-1.0f, -1.0f, 1.0f, 1.0f);
    }

    public void setTexture(TextureRenderSource texture) {
        this.texture = texture;
    }

    public void setColor(FloatValue color) {
        this.color = color;
    }

    public void setBounds(float x1, float y1, float x2, float y2) {
        bounds.setBounds(x1, y1, x2, y2);
    }

    public void setMask(TextureRenderSource mask) {
        this.mask = mask;
    }

    public void setRenderItem(String id) {
        this.renderItem = id;
    }

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        Geometry target = texture != null ? texture.getRenderData() : null;
        if (target != null) {
            layerRenderer.drawLayer(bounds, target, mask != null ? mask.getRenderData() : null);
            return;
        }
        if (colors == null) {
            colors = new Geometry();
        }
        for (int i = 0; i < 4; i++) {
            if (color != null) {
                colors.setVertexColor(color.get(0), color.get(1), color.get(2), i);
            } else {
                colors.setVertexColor(0.0f, 0.0f, 0.0f, i);
            }
        }
        layerRenderer.drawWithFilterRenderer(bounds, colors);
    }
}
