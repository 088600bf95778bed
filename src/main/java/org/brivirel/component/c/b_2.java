package org.brivirel.component.c;

/** The component callback under the name the widgets' constructors and the ad providers take. */
public interface b_2 extends b {
}
