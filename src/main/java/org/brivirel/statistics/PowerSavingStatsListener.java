package org.brivirel.statistics;

import org.brivirel.common.resident.BaseResidentManager;
import org.brivirel.render.Page;

/**
 * The power saving listener as the statistics side feeds it: the current page, the page exit
 * way and the resident manager; front and background come through org.brivirel.j.PowerSavingListener.
 */
public interface PowerSavingStatsListener extends org.brivirel.j.PowerSavingListener {
    void setCurrentPage(String packageName, int rpkVersion, Page page);

    void setExitWay(int exitWay);

    void setResidentManager(BaseResidentManager residentManager);
}
