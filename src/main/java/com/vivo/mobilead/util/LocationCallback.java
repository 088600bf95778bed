/*
 * Receives the result of a location request, which may be null.
 */
package com.vivo.mobilead.util;

import com.vivo.mobilead.model.VLocation;

public interface LocationCallback {
    void onLocation(VLocation location);
}
