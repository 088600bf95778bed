package org.brivirel.common.executors;

import java.util.concurrent.Executor;

/** Where a feature's requests run. */
public abstract class ExtensionHandler implements Executor {
}
