/*
 * Declares a single yes-or-no check for whether something is currently available.
 */
package org.brivirel.render;

public interface Availability {
    boolean isAvailable();
}
