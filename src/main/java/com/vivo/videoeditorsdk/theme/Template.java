/*
 * Describes a theme template's metadata (name, version, author, file paths and ordering) and
 * whether its resources are default or video.
 */
package com.vivo.videoeditorsdk.theme;

public interface Template {
    enum ResourceType {
        Default,
        Video
    }

    String getName();
    int getVersion();
    String getAuthor();
    String getPath();
    String getThumbnailPath();
    int getOrder();

    ResourceType getResourceType();
}
