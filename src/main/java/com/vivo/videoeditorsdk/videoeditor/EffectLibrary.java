/*
 * Resolves effect, transition and color-filter identifiers by asking each loaded EffectPackage in
 * list order and taking the first package that answers. A null identifier short-circuits to null
 * or 0 without touching the packages. Transition ids with the vendor prefix skip the packages
 * entirely, and a legacy transition id is rewritten to its current name before the search. The
 * static resourceCache initializer calls EditorConfig.getContext(), so EditorConfig.contextRef
 * must be set before this class is first used, or class initialization throws.
 */
package com.vivo.videoeditorsdk.videoeditor;

import com.vivo.vendor.transition.VendorTransitionFactory;
import com.vivo.videoeditorsdk.clip.AbstractLayer;
import com.vivo.videoeditorsdk.clip.OverlayRenderer;
import com.vivo.videoeditorsdk.clip.Renderer;
import com.vivo.videoeditorsdk.timeline.TimelineEffect;
import com.vivo.videoeditorsdk.render2.TextureGroup;
import com.vivo.videoeditorsdk.b.TemplateManager;
import com.vivo.videoeditorsdk.themeloader.EffectPackage;
import com.vivo.videoeditorsdk.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EffectLibrary {
    static String libraryName = "ThemeLibrary";
    private static List<EffectPackage> effectLoaders = new Vector<>();
    private static List<TextureGroup> trackLoaders = new Vector<>();
    private static boolean initialized = false;
    private static boolean loading = false;
    static TemplateManager resourceCache = new TemplateManager(EditorConfig.getContext());
    static String assetsDir = "kmassets";
    static boolean debugEnabled = false;

    private EffectLibrary() {
    }

    /**
     * Returns the first non-null effect from the packages in order, or null when none has it;
     * unlike getOverlayEffectById, it logs nothing on a miss.
     */
    public static Renderer getEffect(String renderable) {
        if(renderable == null) {
            return null;
        } else {
            Iterator<EffectPackage> iterator = effectLoaders.iterator();

            AbstractLayer ret;
            do {
                if(!iterator.hasNext()) {
                    return null;
                }

                ret = iterator.next().getEffect(renderable);
            } while(ret == null);

            return ret;
        }
    }

    /**
     * Switches on hashCode and then confirms with equals, so a different string with the same hash
     * keeps match at -1 and is returned unchanged. The case has no break, so it always falls into
     * the default block, where match 0 yields "dissolve". transitionId must be non-null.
     */
    static String mapLegacyTransitionId(String transitionId) {
        byte match = -1;
        switch(transitionId.hashCode()) {
        case -397044833:
            if(transitionId.equals("com.vivo.videoeditorsdk.transition.fadeinfadeout")) {
                match = 0;
            }
        default:
            switch(match) {
            case 0:
                return "dissolve";
            default:
                return transitionId;
            }
        }
    }

    /**
     * Example: the legacy fade-in/fade-out id is mapped to "dissolve" and then looked up with
     * getScene; a miss in every package is logged as fatal and returns null.
     */
    public static OverlayRenderer getTransitionById(String transitionId) {
        if(transitionId == null) {
            return null;
        } else if(transitionId.startsWith("com.vivo.videoeditorsdk.vendor.")) {
            return VendorTransitionFactory.create(transitionId);
        } else {
            String oldId = mapLegacyTransitionId(transitionId);
            Iterator<EffectPackage> iterator = effectLoaders.iterator();

            AbstractLayer ret;
            do {
                if(!iterator.hasNext()) {
                    Logger.fatal(libraryName, "getTransitionById failed " + transitionId);
                    return null;
                }

                ret = iterator.next().getScene(oldId);
            } while(ret == null);

            return ret;
        }
    }

    public static AbstractLayer getOverlayEffectById(String effectId) {
        if(effectId == null) {
            return null;
        } else {
            Iterator<EffectPackage> iterator = effectLoaders.iterator();

            AbstractLayer ret;
            do {
                if(!iterator.hasNext()) {
                    Logger.error(libraryName, "getOverlayEffectById failed " + effectId);
                    return null;
                }

                ret = iterator.next().getEffect(effectId);
            } while(ret == null);

            return ret;
        }
    }

    /**
     * Returns getEntrySize of the first package whose hasEntry accepts filterId, and 0 for a null
     * id or when no package has it, so the result alone does not tell those cases apart.
     */
    public static int getColorFilterLutTexture(String filterId) {
        if(filterId == null) {
            return 0;
        } else {
            Iterator<EffectPackage> iterator = effectLoaders.iterator();

            EffectPackage effect;
            do {
                if(!iterator.hasNext()) {
                    Logger.error(libraryName, "getColorFilterLUTTexture failed " + filterId);
                    return 0;
                }

                effect = iterator.next();
            } while(!effect.hasEntry(filterId));

            return effect.getEntrySize(filterId);
        }
    }

    public static TimelineEffect getColorLut(String id) {
        return TimelineEffect.createEffect(id);
    }
}
