package org.brivirel.model;

/** One page of an app's router: its name and the path that opens it ("/" + name unless the manifest gives one). */
public class RoutePage {
    private final String name;
    private final String path;

    public RoutePage(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
