/*
 * Callback contract with a single hook that runs after the runtime is created.
 */
package org.dornetor.support;

/**
 * runtime创建完成后的回调接口.<br>
 */
public interface RuntimeCreateCallback {
    void afterRuntimeCreate();
}
