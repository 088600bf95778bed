package org.brivirel.component.a_2;

/** The logo area of an ad. */
public interface LogoArea {
    /** The area's type as reported. */
    String getAreaType();

    boolean isAdMaterial();
}
