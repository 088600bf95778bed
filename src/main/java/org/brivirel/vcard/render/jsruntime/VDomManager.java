package org.brivirel.vcard.render.jsruntime;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.render.PageActionBatch;
import org.brivirel.vcard.render.RenderAction;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.render.VDomChangeAction;
import org.brivirel.vcard.render.action.RenderActionManager;
import org.brivirel.vcard.render.css.value.MutableStyleValues;
import org.brivirel.vcard.render.css.value.StyleValues;
import org.brivirel.vcard.component.view.state.State;

/**
 * Turns the script's render calls of a page into render actions for the card view. A call
 * (callNative(pageId, json)) carries a JSON array of changes, each {action, ref, parent, index,
 * tag, attr, style, event}; the actions are kept by page and sent to the view's main thread.
 */
public class VDomManager {
    private static final String TAG = "VDomManager";

    private final JsThread jsThread;
    private final RenderActionManager renderActionManager;
    private volatile RootView rootView;

    public VDomManager(JsThread jsThread, RenderActionManager renderActionManager) {
        this.jsThread = jsThread;
        this.renderActionManager = renderActionManager;
    }

    public void attach(RootView rootView) {
        this.rootView = rootView;
    }

    public void dispatch(int pageId, String msg) {
        JSONArray changes;
        try {
            changes = JSONArray.parseArray(msg);
        } catch (RuntimeException e) {
            CardLogger.error(TAG, "bad render call of page " + pageId + ": " + msg, e);
            jsThread.processV8Exception(e);
            return;
        }
        if (changes == null) {
            return;
        }
        PageActionBatch batch = new PageActionBatch(pageId);
        for (int i = 0; i < changes.size(); i++) {
            JSONObject change = changes.getJSONObject(i);
            VDomChangeAction action = new VDomChangeAction();
            action.action = change.getIntValue("action");
            action.pageId = pageId;
            action.ref = change.getIntValue("ref");
            action.parent = change.getIntValue("parent");
            action.index = change.getIntValue("index");
            action.tagName = change.getString("tag");
            JSONObject attr = change.getJSONObject("attr");
            if (attr != null) {
                action.attributes.putAll(attr);
            }
            JSONObject event = change.getJSONObject("event");
            if (event != null) {
                action.events.putAll(event);
            }
            JSONObject style = change.getJSONObject("style");
            if (style != null) {
                for (Map.Entry<String, Object> entry : style.entrySet()) {
                    MutableStyleValues values = new MutableStyleValues();
                    values.put(State.NORMAL, entry.getValue());
                    action.styles.put(entry.getKey(), values);
                }
            }
            batch.actions.add(action);
        }
        apply(batch);
    }

    /** Keeps the page's actions and sends them to the view. */
    public void apply(PageActionBatch batch) {
        renderActionManager.add(batch.pageId, batch.actions);
        RootView view = rootView;
        if (view != null) {
            view.postRenderActions(batch);
        } else {
            CardLogger.info(TAG, "no view for the actions of page " + batch.pageId);
        }
    }

    public void destroy() {
        rootView = null;
    }
}
