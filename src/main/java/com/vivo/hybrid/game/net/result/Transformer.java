/*
 * Converts a success value; a null result fails with -1010.
 */
package com.vivo.hybrid.game.net.result;

public interface Transformer<T, R> {
    R apply(T data);
}
