package com.vivo.playersdk.common;

/**
 * The player SDK's name for the media SDKs' logger.
 */
public class LogEx extends com.vivo.mediabase.LogEx {
}
