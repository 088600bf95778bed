package org.brivirel.vcard.model;

/**
 * What a page of a package is reached by: its path, and the uri of its script in the package.
 */
public abstract class RoutableInfo {

    public abstract String getPath();

    /** The page's script: "<path>/index.js" without the leading '/'. */
    public String getUri() {
        String path = getPath();
        if (path == null) {
            return null;
        }
        return (path.startsWith("/") ? path.substring(1) : path) + "/index.js";
    }
}
