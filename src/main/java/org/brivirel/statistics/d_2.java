package org.brivirel.statistics;

/** The video launch funnel as the statistics side names it; see org.brivirel.j.d_2. */
public interface d_2 extends org.brivirel.j.d_2 {
}
