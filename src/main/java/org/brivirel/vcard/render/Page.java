package org.brivirel.vcard.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.vcard.bridge.BridgeRequest;
import org.brivirel.vcard.model.RoutableInfo;
import org.brivirel.vcard.render.vdom.VDocument;

/**
 * One page of a card: its id in the script runtime, its name and its path in the package, the
 * request that opened it and its state (0 destroyed, 1 created, 2 hidden, 3 shown). A page keeps
 * its document while it is not shown, and the render actions that come for it meanwhile.
 */
public class Page {
    public static final int STATE_NONE = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int STATE_VISIBLE = 3;

    public final int pageId;
    private final String name;
    private final String path;
    /** The page's query parameters, handed to its script. */
    public final Map<String, Object> params = new HashMap<>();
    /** The request's own values (package, uri), handed to its script as the page's intent. */
    public final Map<String, Object> intent = new HashMap<>();
    private BridgeRequest request;
    private RoutableInfo routableInfo;
    private Page referrer;
    private int state = STATE_CREATED;
    private boolean shouldRefresh;
    private boolean shouldReload;
    private VDocument cacheDoc;
    private final List<RenderAction> renderActions = new ArrayList<>();

    public Page(int pageId, String name, String path) {
        this.pageId = pageId;
        this.name = name;
        this.path = path;
    }

    public Page(int pageId, RoutableInfo routableInfo, BridgeRequest request, Page referrer) {
        this(pageId, routableInfo.getPath(), routableInfo.getPath());
        this.routableInfo = routableInfo;
        this.request = request;
        this.referrer = referrer;
        params.putAll(request.getParams());
        intent.put("package", request.getPackage());
        intent.put("uri", request.getUri());
    }

    public int getPageId() {
        return pageId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public BridgeRequest getRequest() {
        return request;
    }

    public RoutableInfo getRoutableInfo() {
        return routableInfo;
    }

    public Page getReferrer() {
        return referrer;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean shouldRefresh() {
        return shouldRefresh;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    /** A page whose package changed while it was hidden is built anew before it shows again. */
    public boolean shouldReload() {
        return shouldReload;
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public VDocument getCacheDoc() {
        return cacheDoc;
    }

    public void setCacheDoc(VDocument cacheDoc) {
        this.cacheDoc = cacheDoc;
    }

    /** Drops the kept document and render actions. */
    public synchronized void clearCache() {
        cacheDoc = null;
        renderActions.clear();
    }

    public synchronized void pushRenderAction(RenderAction action) {
        renderActions.add(action);
    }

    public synchronized boolean hasRenderActions() {
        return !renderActions.isEmpty();
    }

    /** The kept render actions, in order; the page keeps none after. */
    public synchronized List<RenderAction> pollRenderActions() {
        List<RenderAction> actions = new ArrayList<>(renderActions);
        renderActions.clear();
        return actions;
    }

    @Override
    public String toString() {
        return "Page(" + pageId + ", " + name + ", " + path + ", state " + state + ")";
    }
}
