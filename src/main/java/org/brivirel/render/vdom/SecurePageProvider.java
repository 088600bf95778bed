package org.brivirel.render.vdom;

public interface SecurePageProvider {
    boolean isSecurePage(String pagePath);
}
