/*
 * Supplies three int values; HookRegistry.getProvider hands out the stored instance.
 */
package com.vivo.hybrid.game.hooks;

public interface ValueSource {
    int getPrimary();
    int getSecondary();
    int getTertiary();
}
