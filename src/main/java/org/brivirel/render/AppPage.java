package org.brivirel.render;

/** A page of an app as the app context's page listeners see it: its path. */
public class AppPage {

    private final String path;

    public AppPage(Object page) {
        if (page instanceof IPage) {
            path = ((IPage) page).getPath();
        } else if (page instanceof Page) {
            path = ((Page) page).getPath();
        } else {
            path = null;
        }
    }

    public String getPath() {
        return path;
    }
}
