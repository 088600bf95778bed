/*
 * Declares one callback for reporting a named event with a message and an integer level.
 */
package org.brivirel.common.net;

public interface NetworkReport {

    void reportEvent(String event, String message, int level);
}
