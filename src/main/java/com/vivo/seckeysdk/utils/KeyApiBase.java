package com.vivo.seckeysdk.utils;

/**
 * Base type of the security key SDK's key interfaces.
 */
public interface KeyApiBase {
}
