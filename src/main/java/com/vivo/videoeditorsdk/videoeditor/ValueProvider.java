/*
 * Supplies one int value on demand through getValue.
 */
package com.vivo.videoeditorsdk.videoeditor;

public interface ValueProvider {
    int getValue();
}
