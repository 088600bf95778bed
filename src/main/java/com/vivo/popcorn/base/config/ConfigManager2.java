package com.vivo.popcorn.base.config;

/**
 * The cache settings' name for the proxy cache's ConfigManager2.
 */
public class ConfigManager2 extends com.vivo.popcorn.base.store.ConfigManager2 {
    private ConfigManager2() {
    }
}
