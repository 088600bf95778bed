/*
 * Integer app categories 0, 1 and 2, with -1 reserved for an unknown category.
 */
package com.vivo.push;

public final class PushConstants$AppCategory {
    public static final int CATEGORY_CLIENT = 0;
    public static final int CATEGORY_OPEN_CLIENT = 1;
    public static final int CATEGORY_REACT = 2;
    public static final int CATEGORY_UNKNOW = -1;
}
