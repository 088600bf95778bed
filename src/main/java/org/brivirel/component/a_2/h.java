package org.brivirel.component.a_2;

/** The video area of an ad. */
public interface h {
    /** The area's type as reported ("video" or "video-click"). */
    String g();

    boolean isAdMaterial();

    String getAdContainerType();
}
