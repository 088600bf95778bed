/*
 * Builds one texture declared in the theme and registers it in the effect under its id. The kind
 * is chosen from the attribute names before any attribute is applied: video gives a frame slot,
 * src an image texture and text a text texture. All other attributes are forwarded to the chosen
 * source. On close the texture is added to the effect rather than to the parent builder.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.ImageTexture;
import com.vivo.videoeditorsdk.render2.TextTexture;
import com.vivo.videoeditorsdk.render2.TextureRenderSource;
import com.vivo.videoeditorsdk.render2.VideoFrameSlot;
import com.vivo.videoeditorsdk.util.Logger;

public class TextureElement extends ItemBuilder {
    static String logTag = "TextureBuilder";
    String textureId;

    TextureSource source;

    // the first matching attribute name decides which kind of texture is built
    @Override
    public void setAttributes(String[] names, String[] values) {
        Logger.info(logTag, "setAttributes");

        // The choice does not depend on attribute order: with names {"id", "src"}, the loop picks
        // AnimatedTextureSource at index 1. If none of the three names appears, source stays null.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals("video")) {
                source = new VideoSource();
                break;
            } else if (names[i].equals("src")) {
                source = new AnimatedTextureSource();
                break;
            } else if (names[i].equals("text")) {
                source = new TextSource();
                break;
            }
        }

        // Must come after the choice, because setAttribute forwards every attribute except id to
        // source.
        super.setAttributes(names, values);
    }

    @Override
    void setAttribute(String name, String value) {
        switch (name) {
            case "id":
                textureId = new String(value);
                break;
            default:
                source.setAttribute(name, value);
                break;
        }
    }

    @Override
    protected void addChild(ItemBuilder childItem) {
    }

    @Override
    Object getValue() {
        return source.getTexture();
    }

    /**
     * Registration happens here with textureId. The effect files text textures in bindableTextures
     * and all others in textures.
     */
    @Override
    void endElement() {
        getEffect().addTexture(textureId, source.getTexture());
    }

    interface TextureSource {
        TextureRenderSource getTexture();
        void setAttribute(String name, String value);
    }

    class AnimatedTextureSource implements TextureSource {
        ImageTexture animatedTexture;

        AnimatedTextureSource() {
            animatedTexture = new ImageTexture();
        }

        @Override
        public void setAttribute(String name, String value) {
            switch (name) {
                case "animated":
                    // Expects three space-separated integers, so "4 2 8" gives w=4, h=2 and
                    // count=8. Fewer tokens throw ArrayIndexOutOfBoundsException.
                    String[] values = value.split(" ");
                    int w = Integer.parseInt(values[0]);
                    int h = Integer.parseInt(values[1]);
                    int count = Integer.parseInt(values[2]);
                    animatedTexture.setAnimation(w, h, count);
                    break;

                case "src":
                    animatedTexture.setSource(value);
                    // The effect's image provider resolves the source name against the effect's
                    // image folder.
                    animatedTexture.setImageProvider(getEffect().getImageProvider());
                    break;
            }
        }

        @Override
        public TextureRenderSource getTexture() {
            return animatedTexture;
        }
    }

    class VideoSource implements TextureSource {
        VideoFrameSlot videoTexture;

        @Override
        public void setAttribute(String name, String value) {
            switch (name) {
                case "video":
                    // "1" binds the incoming video slot and "2" the outgoing one; any other value
                    // leaves videoTexture null.
                    if (value.equals("1"))
                        videoTexture = getEffect().getInputVideo();
                    else if (value.equals("2"))
                        videoTexture = getEffect().getOutputVideo();

                    break;
            }
        }

        @Override
        public TextureRenderSource getTexture() {
            return videoTexture;
        }
    }

    class TextSource implements TextureSource {
        TextTexture textElement;

        TextSource() {
            textElement = new TextTexture();
        }

        @Override
        public void setAttribute(String name, String value) {
            switch (name) {
                // srcfield and text both set the text directly.
                case "srcfield":
                    textElement.setText(value);
                    break;
                case "text":
                    textElement.setText(value);
                    break;
                case "width":
                    textElement.setWidth(Integer.parseInt(value));
                    break;
                case "height":
                    textElement.setHeight(Integer.parseInt(value));
                    break;
                case "textsize":
                    textElement.setColor(Integer.parseInt(value));
                    break;
                case "textalign":
                    textElement.setFont(value);
                    break;
                case "textvalign":
                    textElement.setAlign(value);
                    break;
            }
        }

        @Override
        public TextureRenderSource getTexture() {
            return textElement;
        }
    }
}
