package com.vivo.ad.mobilead;

/**
 * Accepts or rejects a value, such as a response's content type.
 */
public interface ContentPredicate<T> {

    boolean evaluate(T value);
}
