package org.brivirel.component.a_2;

/** The video area of an ad. */
public interface VideoArea {
    /** The area's type as reported ("video" or "video-click"). */
    String getAreaType();

    boolean isAdMaterial();

    String getAdContainerType();
}
