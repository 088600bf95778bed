/*
 * Single-method interface through which each data class here exposes its current JSON string.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

public interface ResultCallback {
    String getJson();
}
