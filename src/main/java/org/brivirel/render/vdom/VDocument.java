package org.brivirel.render.vdom;

/** The document of the page a RootView shows: getComponent is its root component. */
public class VDocument {

    private final DocComponent component;

    public VDocument(DocComponent component) {
        this.component = component;
    }

    public DocComponent getComponent() {
        return component;
    }
}
