// Stand-in for com.vivo.mediabase.report.ReportConstants of the vendor media SDKs' shared base (logging, proxy, reports, traces).
package com.vivo.mediabase.report;

/**
 * Names of the media SDKs' report events.
 */
public class ReportConstants {
    /** One download of the proxy cache: its requests, ranges and timings. */
    public static final String REPORT_NAME_DOWNLOAD_INFO = "download_info";
}
