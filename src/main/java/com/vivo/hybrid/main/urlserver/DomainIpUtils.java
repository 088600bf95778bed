package com.vivo.hybrid.main.urlserver;

/**
 * Where the local url server listens. The system's web-intercept daemon sends intercepted quick
 * app links there; it is not on this host, so the server takes any free local port (0).
 */
class DomainIpUtils {
    static final String serverIp = "127.0.0.1";
    static volatile int serverPort = 0;
}
