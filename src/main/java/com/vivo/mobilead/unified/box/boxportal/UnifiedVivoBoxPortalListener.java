/*
 * Adds no methods; gives portal callbacks their own type over the shared box listener.
 */
package com.vivo.mobilead.unified.box.boxportal;

import com.vivo.mobilead.unified.box.UnifiedVivoBoxListener;

public interface UnifiedVivoBoxPortalListener extends UnifiedVivoBoxListener {
}
