package com.torviria.core.a;

/** The system colours and fillet ({@link com.torviria.core.shape.x}) under this package's short name. */
public class x extends com.torviria.core.shape.x {
}
