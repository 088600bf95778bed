/*
 * Implements w with constants: a() returns 0 and b() returns -1.
 */
package com.vivo.hybrid.main.adapter;

public class DefaultIntProvider implements org.brivirel.runtime.w {
    @Override
    public int a() {
        return 0;
    }

    @Override
    public int b() {
        return -1;
    }
}
