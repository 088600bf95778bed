/*
 * Holds text styling settings (color, font, size, alignment and horizontal position) set through
 * setters, and hands out a stored geometry as its texture render source.
 */
package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.themeloader.ExtensibleEffect;
import com.vivo.videoeditorsdk.util.Logger;

public class TextTexture implements TextureRenderSource {

    public TextTexture() {
        Logger.info("TextTexture", "constructor");
    }

    @Override
    public Geometry getRenderData() {
        Logger.info(name, "getRenderData");
        // Returns the stored field as it is, logging every call.
        return renderData;
    }

    ExtensibleEffect loader;
    public void setLoader(ExtensibleEffect loader) {
        this.loader = loader;
    }


    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public void setX(String x) {
        // Only percent-prefixed input is taken: "%50" sets x to 50, any other string leaves x
        // unchanged, and a non-numeric rest such as "%ab" throws NumberFormatException.
        if (x.startsWith("%")) {
            this.x = Integer.parseInt(x.substring(1));
        }
    }

    public void setText(String t) {
        this.text = t;
    }

    public void setFont(String f) {
        this.font = f;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    int color; String font;
    int width, height, x;
    int offset = 0;

    String text;
    String align;

    Geometry renderData;

    private String name = "TextTexture";
    boolean dirty = false;
}
