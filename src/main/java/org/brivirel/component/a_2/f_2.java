package org.brivirel.component.a_2;

/** The logo area of an ad. */
public interface f_2 {
    /** The area's type as reported. */
    String g();

    boolean isAdMaterial();
}
