/*
 * Runnable that calls recordCardEvent on the content provider at
 * RuntimeStatistics.cardProviderUri, passing the bundle. All three fields must be set before run,
 * and any failure is only logged.
 */
package org.brivirel.statistics;

import android.content.Context;
import android.os.Bundle;

import com.vivo.hybrid.log.Logger;

class CardEventTask implements Runnable {
    Context context;
    Bundle bundle;
    RuntimeStatistics runtimeStatistics;

    @Override
    public void run() {
        try {
            context.getContentResolver().call(runtimeStatistics.cardProviderUri, "recordCardEvent", "recordCardEvent", bundle);
        } catch (Exception e) {
            Logger.d("RuntimeStatistics", "record card event failed.", e);
        }
    }
}
