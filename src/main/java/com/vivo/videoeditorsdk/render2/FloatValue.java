package com.vivo.videoeditorsdk.render2;

/**
 * A theme value of up to four float components, read by index (0 = x, 1 = y, 2 = z, 3 = w).
 */
public interface FloatValue {
    float get(int i);
}
