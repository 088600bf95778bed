/*
 * Unchecked abort for a cleaning walk: code 1 ends the whole run, and code 2 ends only the current
 * package.
 */
package com.vivo.hybrid.game.utils.lru.clean;

public class CleanLimitException extends RuntimeException {
    int cleanCode;

    public CleanLimitException(int cleanCode, String s) {
        super(s);
        this.cleanCode = cleanCode;
    }
}
