package org.brivirel.vcard.render.css.value;

import java.util.HashMap;
import java.util.Map;

/**
 * Style values that can be set by state.
 */
public class MutableStyleValues implements StyleValues {
    private final Map<String, Object> values = new HashMap<>();

    @Override
    public Object get(String state) {
        return values.get(state);
    }

    public void put(String state, Object value) {
        values.put(state, value);
    }
}
