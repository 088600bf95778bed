package com.vivo.ad.mobilead;

/**
 * Accepts or rejects a response's content type.
 */
public interface ContentPredicate {

    boolean evaluate(String contentType);
}
