package com.torviria.core.a;

/** The ROM version ({@link com.torviria.core.shape.q}) under this package's short name. */
public class q extends com.torviria.core.shape.q {
}
