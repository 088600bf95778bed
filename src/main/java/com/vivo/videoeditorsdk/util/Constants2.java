/*
 * Holds a shared flags value that is public, static and reassignable.
 */
package com.vivo.videoeditorsdk.util;

public class Constants2 {
    public static int DEFAULT_FLAGS = -2147479547;

}
