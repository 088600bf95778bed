package org.brivirel.common.executor;

/**
 * The runtime's background executor under the package name some callers import: getInstance()
 * returns the one shared background pool of org.brivirel.common.executors.BackgroundExecutor.
 */
public class BackgroundExecutor {

    public static org.brivirel.common.executors.BackgroundExecutor getInstance() {
        return org.brivirel.common.executors.BackgroundExecutor.getInstance();
    }
}
