/*
 * Single-method callback that HookRegistry.releaseCurrent calls when one is set.
 */
package com.vivo.hybrid.game.hooks;

public interface Releasable {
    void release();
}
