package org.brivirel.vcard.render;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.vcard.render.css.value.StyleValues;

/**
 * A change of a page's element tree: the action type (8 the page is created, 9 its body, 11 its
 * first render done ...), the element (ref, parent, tag) and its attributes and styles.
 */
public class VDomChangeAction extends RenderAction {
    public int action;
    public int pageId;
    public int ref;
    public int parent;
    public int index;
    public String tagName;
    public Map<String, Object> attributes = new HashMap<>();
    public Map<String, StyleValues> styles = new HashMap<>();
    public Map<String, Object> events = new HashMap<>();

    @Override
    public String toString() {
        return "VDomChangeAction(" + action + ", page " + pageId + ", ref " + ref + ", " + tagName + ")";
    }
}
