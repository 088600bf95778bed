package org.brivirel.common.net;

/** NetworkMonitor under the name AppRuntime casts the "NetworkMonitor" provider to. */
public interface NetworkMonitorProvider {
}
