package com.vivo.h.a;

import okhttp3.Route;

/**
 * A route of this obfuscated OkHttp build (Route); it hands on to okhttp3.
 */
public final class OkRoute {
    final Route route;

    OkRoute(Route route) {
        this.route = route;
    }
}
