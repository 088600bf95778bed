package com.torviria.core.a;

/** The tablet check ({@link com.torviria.core.shape.f_2}) under this package's short name. */
public class f_2 extends com.torviria.core.shape.f_2 {
}
