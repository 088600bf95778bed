package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;

/**
 * An image of the theme package, optionally a sheet of count frames of w x h cells. The texture
 * name is the package entry index of the image.
 */
public class ImageTexture implements TextureRenderSource {
    String source;
    IndexLookup imageProvider;
    int cellWidth, cellHeight, frameCount = 1;
    Geometry renderData;

    public void setAnimation(int w, int h, int count) {
        this.cellWidth = w;
        this.cellHeight = h;
        this.frameCount = count;
    }

    public void setSource(String source) {
        this.source = source;
        this.renderData = null;
    }

    public void setImageProvider(IndexLookup provider) {
        this.imageProvider = provider;
        this.renderData = null;
    }

    public String getSource() {
        return source;
    }

    @Override
    public Geometry getRenderData() {
        if (renderData == null && imageProvider != null && source != null) {
            renderData = new Geometry();
            renderData.textureName = imageProvider.indexOf(source);
        }
        return renderData;
    }
}
