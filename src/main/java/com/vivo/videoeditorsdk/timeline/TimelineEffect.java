package com.vivo.videoeditorsdk.timeline;

import com.vivo.videoeditor.effect.VendorEffectProxy;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;

/**
 * An effect drawn over the timeline's frames (a filter) or over a transition between two frames.
 */
public abstract class TimelineEffect {
    /** Ids of the vendor effects, such as "com.vivo.videoeditorsdk.vendor.timelineeffect.neon". */
    private static final String VENDOR_EFFECT_PREFIX = "com.vivo.videoeditorsdk.vendor.timelineeffect.";

    public abstract int render(LayerRenderer layer, Geometry g, int ptsMs, int durationMs);

    public abstract void render(LayerRenderer layer, Geometry outgoing, Geometry incoming, int currentMs, int durationTimeMs);

    public abstract void release();

    /**
     * The effect for an id: a vendor effect for a vendor effect id, else null.
     */
    public static TimelineEffect createEffect(String id) {
        if (id != null && id.startsWith(VENDOR_EFFECT_PREFIX)) {
            return VendorEffectProxy.create(id);
        }
        return null;
    }
}
