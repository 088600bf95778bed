package org.brivirel.component.a_2;

/** The privacy area of an ad. */
public interface g {
    /** The area's type as reported. */
    String g();

    boolean isAdMaterial();
}
