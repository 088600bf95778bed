/*
 * Host side of a plugin: register API classes and methods, deliver results.
 */
package com.lansabex.plugin;

public interface IPluginHost {
    boolean registerAPI(Class<?> clazz, String[] methods);

    boolean callback(String method, Object result);
}
