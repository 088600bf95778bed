package org.brivirel.vcard.render.css.value;

/**
 * The values of one style property of an element, by state ("normal", "pressed" ...).
 */
public interface StyleValues {
    Object get(String state);
}
