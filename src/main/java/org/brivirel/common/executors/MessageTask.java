package org.brivirel.common.executors;

/** An executor that takes a feature's requests as tasks, in the order they come. */
public abstract class MessageTask extends ExtensionHandler {
}
