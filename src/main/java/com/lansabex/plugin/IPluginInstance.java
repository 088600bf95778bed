/*
 * One plugin instance: init with a Context, receive named host APIs, invoke methods, destroy.
 */
package com.lansabex.plugin;

import android.content.Context;

public interface IPluginInstance {
    boolean init(Context context);

    void registerHostAPI(String name, IPluginHost host);

    boolean invokeMethod(String method, Object... args);

    void destroy();
}
