/*
 * Launch-chain step that writes config-load state into the options' params map as strings before
 * resuming the chain. It records whether the launch config and the full config are loaded, the
 * stored last config and blacklist times (0 when unset), and how long ago the main application
 * started.
 */
package com.vivo.hybrid.main.processor;

import android.content.Context;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.application.MainApplication;
import com.vivo.hybrid.main.dispatch.StartUpOptions;

import java.util.Map;

/**
 * Statistics config status.
 */
public class ConfigStatusProcessor implements LaunchProcessor {

    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        Context context = options.getContext();
        Map<String, String> params = options.getParams();
        params.put("is_launch_config_init", String.valueOf(ConfigManager2.getInstance(context).isLaunchLoaded()));
        params.put("is_all_config_init", String.valueOf(ConfigManager2.getInstance(context).isInitialized()));
        params.put("last_config_time", String.valueOf(ConfigManager2.getInstance(context).getLong(
                "last_config_time", 0L)));
        params.put("last_blacklist_time", String.valueOf(ConfigManager2.getInstance(context).getLong(
                "last_blacklist_time", 0L)));
        // Integer division truncates to whole seconds, e.g. 90500 ms since the MainApplication
        // start time gives "90".
        params.put("mainapp_create_time", String.valueOf((System.currentTimeMillis() - MainApplication.getStartTime()) / 1000));
        return chain.resume(options);
    }
}
