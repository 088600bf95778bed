package org.brivirel.vcard.component.view.state;

/**
 * The states an element's style can take.
 */
public class State {
    public static final String NORMAL = "normal";
    public static final String ACTIVE = "active";
    public static final String PRESSED = "pressed";
    public static final String SELECTED = "selected";
    public static final String CHECKED = "checked";
    public static final String DISABLED = "disabled";
    public static final String FOCUSED = "focused";

    public static final String[] states = {NORMAL, ACTIVE, PRESSED, SELECTED, CHECKED, DISABLED, FOCUSED};
}
