/*
 * Checked IOException subtype that MetadataTagParser throws when a script tag does not begin with
 * a string-typed name.
 */
package com.vivo.ad.mobilead;

import java.io.IOException;

public class MetadataException extends IOException {

    public MetadataException() {
        super();
    }

    public MetadataException(String message) {
        super(message);
    }

    public MetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
