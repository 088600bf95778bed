package org.brivirel.render;

import java.util.HashMap;
import java.util.Map;

/**
 * One change of a page's virtual DOM as the script sends it: the kind of change (action), the
 * node (vId) and its parent (parentVId), and the node's attributes.
 */
public class VDomChangeAction {
    public int action;
    public int pageId;
    public int vId;
    public int parentVId;
    public int index;
    public String tagName;
    public Map<String, Object> attributes = new HashMap<>();
}
