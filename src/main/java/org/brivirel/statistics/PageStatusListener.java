/*
 * Callbacks for page progress, loading, readiness and finish, plus injection of a ResidentManager
 * as the statistics provider.
 */
package org.brivirel.statistics;

import org.brivirel.common.resident.ResidentManager;
import org.brivirel.render.Page;

public interface PageStatusListener {
    void onFinish();

    void onProgress(int progress);

    void onPageLoaded(String key, int messageType, Page page);

    void setStatisticsProvider(ResidentManager statisticsProvider);

    void onPageReady();
}
