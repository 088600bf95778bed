package org.brivirel.vcard.render.action;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.vcard.render.RenderAction;

/**
 * The render actions a card's script runtime has sent, by page: kept so that a page's view can be
 * built again (after a theme change the kept actions are dropped, and the page is drawn anew).
 */
public class RenderActionManager {
    private final SparseArray<List<RenderAction>> actions = new SparseArray<>();

    public synchronized void add(int pageId, List<RenderAction> pageActions) {
        List<RenderAction> kept = actions.get(pageId);
        if (kept == null) {
            kept = new ArrayList<>();
            actions.put(pageId, kept);
        }
        kept.addAll(pageActions);
    }

    public synchronized List<RenderAction> get(int pageId) {
        List<RenderAction> kept = actions.get(pageId);
        return kept == null ? new ArrayList<RenderAction>() : new ArrayList<>(kept);
    }

    public synchronized void removePage(int pageId) {
        actions.remove(pageId);
    }

    public synchronized void clearCache() {
        actions.clear();
    }

    public void release() {
        clearCache();
    }
}
