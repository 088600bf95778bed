package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.ItemLayer;
import com.vivo.videoeditorsdk.render.Part;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A value animated by keyframes. update() sets the current value for a time on the timeline,
 * interpolating linearly between the keyframes of the part named by the mode (or of the value's
 * own keyframes when it has no such part).
 */
public class AnimatedValue implements FloatValue {
    List<ItemLayer> layers = new ArrayList<>();
    List<Part> parts = new ArrayList<>();
    String mode;
    int width, height;
    int duration = 1000;
    int effectDuration;
    boolean enabled;
    boolean animated;
    float[] current = new float[3];

    public void addLayer(ItemLayer layer) {
        layers.add(layer);
    }

    public void addPart(Part part) {
        parts.add(part);
    }

    /**
     * Sorts the keyframes by time once the element is closed.
     */
    public void finish() {
        Comparator<ItemLayer> byTime = new Comparator<ItemLayer>() {
            @Override
            public int compare(ItemLayer a, ItemLayer b) {
                return Float.compare(a.getTime(), b.getTime());
            }
        };
        Collections.sort(layers, byTime);
        for (Part part : parts) {
            Collections.sort(part.getLayers(), byTime);
        }
        if (!layers.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                current[i] = layers.get(0).get(i);
            }
        }
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    List<ItemLayer> keyframes() {
        for (Part part : parts) {
            if (mode != null && mode.equals(part.getType())) {
                return part.getLayers();
            }
        }
        return layers;
    }

    /**
     * With repeat enabled the time wraps around the duration; otherwise it stops at the end.
     */
    public void update(int timelineMS, int framesize) {
        List<ItemLayer> frames = keyframes();
        if (frames.isEmpty()) {
            return;
        }
        int span = animated && effectDuration > 0 ? effectDuration : duration;
        if (span <= 0) {
            span = 1;
        }
        float t = enabled ? (timelineMS % span) / (float) span : Math.min(1.0f, timelineMS / (float) span);
        ItemLayer prev = frames.get(0);
        if (t <= prev.getTime()) {
            setCurrent(prev, prev, 0.0f);
            return;
        }
        for (ItemLayer next : frames) {
            if (t <= next.getTime()) {
                float range = next.getTime() - prev.getTime();
                setCurrent(prev, next, range > 0 ? (t - prev.getTime()) / range : 1.0f);
                return;
            }
            prev = next;
        }
        setCurrent(prev, prev, 0.0f);
    }

    void setCurrent(ItemLayer from, ItemLayer to, float f) {
        for (int i = 0; i < 3; i++) {
            current[i] = from.get(i) + (to.get(i) - from.get(i)) * f;
        }
    }

    @Override
    public float get(int i) {
        return i < current.length ? current[i] : 0.0f;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEffectDuration(int effectDuration) {
        this.effectDuration = effectDuration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
