package org.brivirel.vcard.render.vdom;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.brivirel.vcard.component.lifecycle.ComponentType;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.RootView;
import org.brivirel.vcard.runtime.HapEngine;

/**
 * The root component of a page's document: the view the page is drawn in inside the card view.
 * The card's component views are a renderer this runtime does not have: the page's view stays
 * empty (a plain stand-in), while the page's life runs as the script asks.
 */
public class DocComponent {
    private final HapEngine hapEngine;
    private final int pageId;
    private final ComponentType callback;
    private final RootView rootView;
    private final AppInfoParser appInfo;
    private final FrameLayout hostView;

    /** Told when a page's view has come in. */
    public interface EnterListener {
        void onStart();

        void onEnd();
    }

    /** Told when a page's view has gone. */
    public interface ExitListener {
        void onStart();

        void onEnd();
    }

    public DocComponent(HapEngine hapEngine, Context context, int pageId, ComponentType callback,
                        RootView rootView, AppInfoParser appInfo) {
        this.hapEngine = hapEngine;
        this.pageId = pageId;
        this.callback = callback;
        this.rootView = rootView;
        this.appInfo = appInfo;
        this.hostView = new FrameLayout(context);
        hostView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getPageId() {
        return pageId;
    }

    public FrameLayout getHostView() {
        return hostView;
    }

    public RootView getRootView() {
        return rootView;
    }

    public ComponentType getCallback() {
        return callback;
    }
}
