/*
 * A render message naming a component, its numeric ref, a method and named arguments, all of them
 * printed by toString.
 */
package org.brivirel.render;

import java.util.Map;

public class ComponentCall implements RenderMessage {
    public String component;
    public int ref;
    public String method;
    public Map<String, Object> args;

    @Override
    public String toString() {
        return "component:" + component + ", ref:" + ref + ", method:" + method + ", args:" + args;
    }
}
