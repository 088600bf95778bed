package org.brivirel.component.a_2;

/** The privacy area of an ad. */
public interface PrivacyArea {
    /** The area's type as reported. */
    String getAreaType();

    boolean isAdMaterial();
}
