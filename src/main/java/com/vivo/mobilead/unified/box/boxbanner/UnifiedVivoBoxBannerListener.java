/*
 * Adds no methods; gives banner callbacks their own type over the shared box listener.
 */
package com.vivo.mobilead.unified.box.boxbanner;

import com.vivo.mobilead.unified.box.UnifiedVivoBoxListener;

public interface UnifiedVivoBoxBannerListener extends UnifiedVivoBoxListener {
}
