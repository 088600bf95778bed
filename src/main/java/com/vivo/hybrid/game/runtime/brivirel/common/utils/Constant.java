/*
 * Holds the string keys runtime.source, runtime.session, runtime.debug and runtime.app as shared
 * constants.
 */
package com.vivo.hybrid.game.runtime.brivirel.common.utils;

public class Constant {
    public static final String PROP_SOURCE = "runtime.source";
    public static final String PROP_SESSION = "runtime.session";
    public static final String PROP_DEBUG = "runtime.debug";
    public static final String PROP_APP = "runtime.app";
}
