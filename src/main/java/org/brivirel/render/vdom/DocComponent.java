package org.brivirel.render.vdom;

import android.view.ViewGroup;

import org.brivirel.render.DecorLayout;

/** The root component of a page's document: getDecorLayout() is the layout the document is drawn in. */
public class DocComponent {

    private final DecorLayout decorLayout;

    public DocComponent(DecorLayout decorLayout) {
        this.decorLayout = decorLayout;
    }

    public ViewGroup getDecorLayout() {
        return decorLayout;
    }
}
