package org.brivirel.vcard.component;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * A node of a card's view tree. The widget classes MetaDataSetImpl registers under their tags
 * extend it. The component views are a renderer this runtime does not have (a plain stand-in):
 * a component holds its host view, the appearance events its script listens to and the font and
 * show levels it was given (-1 unset; by default it follows no system show-level change).
 */
public abstract class Component {
    private static final String TAG = "Component";
    public static final String EVENT_APPEAR = "appear";
    public static final String EVENT_DISAPPEAR = "disappear";

    protected View mHost;
    private final Set<String> appearEvents = new HashSet<>();
    private boolean sysShowLevelChange;
    private boolean autoShowLevel;
    private float minShowLevel = -1f;
    private float maxShowLevel = -1f;
    private float scaleShowLevel = 1f;
    private float minFontLevel = -1f;
    private float maxFontLevel = -1f;

    public View getHostView() {
        return mHost;
    }

    /** The script listens to "appear" or "disappear" of this component. */
    public void addAppearEvent(String event) {
        appearEvents.add(event);
    }

    public boolean isWatchAppearance() {
        return !appearEvents.isEmpty();
    }

    /** @param state 0 appear, 1 disappear */
    public boolean isWatchAppearance(int state) {
        return appearEvents.contains(state == 0 ? EVENT_APPEAR : EVENT_DISAPPEAR);
    }

    public void notifyAppearStateChange(String event) {
        CardLogger.debug(TAG, event + " of " + this);
    }

    public boolean isSysShowLevelChange() {
        return sysShowLevelChange;
    }

    public boolean isAutoShowLevel() {
        return autoShowLevel;
    }

    public float getMinShowLevel() {
        return minShowLevel;
    }

    public float getMaxShowLevel() {
        return maxShowLevel;
    }

    public float getScaleShowLevel() {
        return scaleShowLevel;
    }

    public float getMinFontLevel() {
        return minFontLevel;
    }

    public float getMaxFontLevel() {
        return maxFontLevel;
    }
}
