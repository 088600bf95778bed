package org.dornetor.common.executors;

/** The executor the embedding SDK's views hand their background work to. */
public interface WorkExecutor extends Executor {
}
