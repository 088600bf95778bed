package org.dornetor.bridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A widget an app's template may use: its tag, the component class that draws it, the types the
 * tag takes (with the one used when none is given) and the methods a script may call on it.
 */
public class Widget {
    private final String name;
    private final Class<?> clazz;
    private final Map<String, Boolean> types = new LinkedHashMap<>();
    private final List<String> methods = new ArrayList<>();

    public Widget(String name, Class<?> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /**
     * @param isDefault "true" for the type a tag without a type attribute takes
     */
    public void addType(String type, String isDefault) {
        types.put(type, Boolean.parseBoolean(isDefault));
    }

    public void addMethod(String method) {
        methods.add(method);
    }
}
