package com.vivo.h.a;

import okhttp3.Route;

/**
 * A route of this obfuscated OkHttp build (Route); it hands on to okhttp3.
 */
public final class ac {
    final Route route;

    ac(Route route) {
        this.route = route;
    }
}
