package org.brivirel.render.vdom;

public interface SecurePageProvider {
    boolean a(String pagePath);
}
