/*
 * Adds channel-info and expiry-time column names to the inherited app table columns.
 */
package com.vivo.hybrid.game.runtime.model;

public class GameChannelInfoColumns extends AppsColumns {
    public static final String AD_CHANNEL_INFO = "channelInfo";
    public static final String AD_CHANNEL_INFO_EXPIRE = "expireTime";
}
