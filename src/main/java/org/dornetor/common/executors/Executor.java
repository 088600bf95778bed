package org.dornetor.common.executors;

/** An executor of the runtime under the name the embedding SDK's statistics use. */
public interface Executor extends java.util.concurrent.Executor {
}
