/*
 * Callback contract passing an Android Context and a business-data string.
 */
package org.dornetor.vivo.platform.adapter;

import android.content.Context;

public interface PlatformCallback {

    void invoke(Context ctx, String businessData);
}
