package org.brivirel.common.d;

import org.brivirel.common.location.LocationListener;

/** A listener of the location fixes that LocationHelper hands on. */
public interface LocationCallback extends LocationListener {
}
