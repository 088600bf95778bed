package org.dornetor.model;

/** A feature an app's manifest declares it uses ("features": [{"name": "system.fetch"}, ...]). */
public class Feature2 {

    private final String name;

    public Feature2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
