/*
 * Declares accessors for a path, a URI and a name that implementing types supply.
 */
package com.vivo.hybrid.game.runtime.brivirel.model;

public interface RoutableInfo {
    String getPath();

    String getUri();

    String getName();
}
