package com.vivo.httpdns;

/**
 * Decides per host whether to skip HTTP DNS and leave the lookup to the system resolver.
 */
public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
