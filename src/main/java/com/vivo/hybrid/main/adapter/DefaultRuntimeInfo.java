/*
 * Implements the runtime interface with both methods returning zero.
 */
package com.vivo.hybrid.main.adapter;

/**
 * Default runtim info implementation
 */
public class DefaultRuntimeInfo implements org.brivirel.runtime.w {

    @Override
    public int a() {
        return 0;
    }

    @Override
    public int b() {
        return 0;
    }
}
