/*
 * Package-private callback receiving one isRealName boolean result.
 */
package com.vivo.hybrid.game.runtime.realname;

interface OnRealNameCallback {
    public void onRealName(final boolean isRealName);
}
