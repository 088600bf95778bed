/*
 * Plugin lifecycle: init with a config string, create and destroy instances, destroy.
 */
package com.lansabex.plugin;

public interface IPlugin {
    boolean init(String config);

    IPluginInstance createInstance();

    void destroyInstance(IPluginInstance instance);

    void destroy();
}
