/*
 * Empty interface; SessionHandle implements it and can hold another SessionTarget.
 */
package com.vivo.popcorn.export.session;

public interface SessionTarget {
}
