package org.brivirel.bridge;

import java.util.Map;

/**
 * A request to open something, as the launcher and prefetch see it: RouteUri is it. uri() is the uri
 * as given, packageName() the package it names (a plain uri names none); PageRoute is a route to a page of an app
 * (AppRouteUri), with its page path pagePath() and params params().
 */
public abstract class RouteRequest {

    public abstract String uri();

    public String packageName() {
        return null;
    }

    public interface PageRoute {
        String uri();

        String packageName();

        String pagePath();

        Map<String, String> params();
    }
}
