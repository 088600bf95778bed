package org.brivirel.statistics;

import org.brivirel.common.resident.BaseResidentManager;
import org.brivirel.render.Page;

/**
 * The power saving listener as the statistics side feeds it: the current page, the page exit
 * way and the resident manager; front and background come through org.brivirel.j.g.
 */
public interface g extends org.brivirel.j.g {
    void a(String packageName, int rpkVersion, Page page);

    void a(int exitWay);

    void a(BaseResidentManager residentManager);
}
