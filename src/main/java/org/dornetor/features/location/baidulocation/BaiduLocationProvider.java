package org.dornetor.features.location.baidulocation;

import android.content.Context;

import org.brivirel.common.location.LocationHelper;

/**
 * The platform's location provider, registered as "location". The Baidu location SDK it is named
 * after is outside this project, so its fixes come from the system location service (GPS and
 * network) through LocationHelper.
 */
public class BaiduLocationProvider extends LocationHelper {

    public BaiduLocationProvider(Context context) {
        super(context);
    }
}
