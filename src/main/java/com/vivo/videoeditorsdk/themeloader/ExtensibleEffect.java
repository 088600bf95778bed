/*
 * Holds one parsed effect. Registries keyed by id hold animated values, colors, textures and
 * custom fields, filled by the theme element builders during parsing, and a RenderList holds the
 * layers to draw. Each frame, renderEffect or renderTransition puts the incoming geometries into
 * the two video slots, updates every animated value for the timeline position, and then draws the
 * render list. The reserved texture ids "video_in" and "video_out", together with the image
 * provider, tie element attributes to the slots and to package entries.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.clip.AbstractLayer;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render2.AnimatedValue;
import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.render2.IndexLookup;
import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.render2.RenderList;
import com.vivo.videoeditorsdk.render2.TextTexture;
import com.vivo.videoeditorsdk.render2.TextureRenderSource;
import com.vivo.videoeditorsdk.render2.VideoFrameSlot;
import com.vivo.videoeditorsdk.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExtensibleEffect extends AbstractLayer {
    private String logTag = "ExtensibleEffect";
    Map<String, AnimatedValue> animatedValues;
    Map<String, FloatValue> colorValues;
    Map<String, TextureRenderSource> textures;
    /**
     * Text textures are filed here instead of in textures, and each is given this effect as its
     * loader when added.
     */
    Map<String, TextTexture> bindableTextures;
    Map<String, UserFieldItem> customEffects;
    protected RenderList renderer;
    EffectPackage loader;
    protected VideoFrameSlot inputVideo;
    protected VideoFrameSlot outputVideo;
    String imagePath;
    String effectId;
    /**
     * LayerElement copies this into an animated value when it binds the value to a layer.
     */
    boolean enabled = false;
    /**
     * Pushed into animated values by applyDimensions and by LayerElement.
     */
    int duration = 1000;
    int width = 800;
    int height = 800;

    public ExtensibleEffect() {
        animatedValues = new HashMap<>();
        colorValues = new HashMap<>();
        bindableTextures = new HashMap<>();
        textures = new HashMap<>();
        customEffects = new HashMap<>();
        renderer = new RenderList();
        inputVideo = new VideoFrameSlot();
        outputVideo = new VideoFrameSlot();
    }

    public void addAnimatedValue(String id, AnimatedValue animatedValue) {
        animatedValues.put(id, animatedValue);
    }

    public AnimatedValue findAnimatedValue(String id) {
        AnimatedValue result = animatedValues.get(id);

        if (result == null)
            Logger.debug(logTag, "findAnimatedValueByID failed id " + id);

        return result;
    }

    public void addColorValue(String id, FloatValue colorValue) {
        colorValues.put(id, colorValue);
    }

    public void removeColorValue(String id) {
        colorValues.remove(id);
    }

    public FloatValue getColorValue(String id) {
        return colorValues.get(id);
    }

    public void addTexture(String id, TextureRenderSource texture) {
        // A TextTexture goes only into bindableTextures, never into textures.
        if (texture instanceof TextTexture) {
            TextTexture textTexture = (TextTexture) texture;
            textTexture.setLoader(this);
            bindableTextures.put(id, textTexture);
            return;
        }
        textures.put(id, texture);
    }

    /**
     * Lookup order is plain textures, then the reserved video ids, then bindable textures. A text
     * texture id therefore logs a debug miss before it is found, and a plain texture registered as
     * "video_in" shadows the slot.
     */
    public TextureRenderSource findTexture(String id) {
        TextureRenderSource result = textures.get(id);

        if (result == null) {
            // reserved ids for the incoming and outgoing video frames
            if (id.equals("video_in"))
                return inputVideo;
            else if (id.equals("video_out"))
                return outputVideo;

            Logger.debug(logTag, "findTextureByID failed id " + id);
        }

        if (result == null)
            result = (TextureRenderSource) bindableTextures.get(id);

        return result;
    }

    @Override
    public int renderEffect(LayerRenderer renderer, Geometry geometry, int timelineMS, int framesize) {
        // The slot must hold the frame before the render list draws, because layers that reference
        // video_in read from it.
        inputVideo.setFrame(geometry);
        return render(renderer, timelineMS, framesize);
    }

    @Override
    public void renderTransition(LayerRenderer renderer, Geometry geometry1, Geometry geometry2, int timelineMS, int framesize) {
        // geometry1 feeds video_in and geometry2 feeds video_out; the result of render is dropped.
        inputVideo.setFrame(geometry1);
        outputVideo.setFrame(geometry2);

        render(renderer, timelineMS, framesize);
    }

    /**
     * Animated values are advanced first, so every layer in the list sees values for the same
     * timelineMS. The method returns 0 for any input.
     */
    public int render(LayerRenderer renderer, int timelineMS, int framesize) {
        resizeAnimatedValues(timelineMS, framesize);
        this.renderer.render(renderer, timelineMS, framesize);
        return 0;
    }

    public void addRenderable(MaskLayer renderable) {
        Logger.info(logTag, "addRenderAble");
        this.renderer.add(renderable);
    }

    public void setLoader(EffectPackage loader) {
        this.loader = loader;
    }

    public IndexLookup getImageProvider() {
        return imageProvider;
    }

    // resolves image names relative to the effect's image folder, if one is set
    IndexLookup imageProvider = new IndexLookup() {
        @Override
        public int indexOf(String id) {
            if (imagePath != null)
                return loader.getEntryIndex(imagePath + File.separator + id);

            return loader.getEntryIndex(id);
        }
    };

    /**
     * Each frame, every animated value is forced into mode "mid" and then updated with the current
     * time and frame size.
     */
    protected void resizeAnimatedValues(int timelineMS, int framesize) {
        for (String key: animatedValues.keySet()) {
            AnimatedValue adpater = animatedValues.get(key);
            adpater.setMode("mid");
            adpater.update(timelineMS, framesize);
        }
    }

    public VideoFrameSlot getInputVideo() {
        return inputVideo;
    }

    public VideoFrameSlot getOutputVideo() {
        return outputVideo;
    }

    public void setDuration(int value) {
        duration = value;
    }

    public int getDuration() {
        return duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The setters alone don't reach animated values. This must run after the values are registered
     * to push width, height and duration into each one; values added later keep their own
     * settings.
     */
    public void applyDimensions() {
        for (AnimatedValue value : animatedValues.values()) {
            value.setWidth(width);
            value.setHeight(height);
            value.setDuration(duration);
        }
    }

    public void setImagePath(String value) {
        Logger.info(logTag, "setImagePath " + value);
        imagePath = value;
    }

    public void setEffectId(String id) {
        effectId = id;
        Logger.info(logTag, "effect id: " + id);
    }

    public void setEnabled(boolean isEnable) {
        enabled = isEnable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addCustomEffect(String path, UserFieldItem attrib) {
        customEffects.put(path, attrib);
    }

    /**
     * Returns null for any id.
     */
    public FloatValue getDefaultColorValue(String id) {
        return null;
    }
}
