/*
 * Declares an empty generic interface that carries no methods.
 */
package com.vivo.ad.mobilead;

public interface Callback2<T> {
}
