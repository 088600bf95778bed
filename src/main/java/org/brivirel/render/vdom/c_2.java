package org.brivirel.render.vdom;

public interface c_2 {
    boolean a(String pagePath);
}
