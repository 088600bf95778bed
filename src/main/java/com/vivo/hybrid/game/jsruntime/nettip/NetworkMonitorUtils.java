/*
 * Probes network health: it runs the system ping and parses packet loss and average delay, checks
 * the date validity of an HTTPS server's certificates, extracts a URL's host and resolves a host
 * to addresses. Results come back as NetworkStatus, with the first flag true for an abnormal
 * result plus a code. The code is 105 when ping printed nothing and the host does not resolve, 107
 * for loss above 50 percent, 106 for average delay above 500 ms, and 108 for a certificate
 * failure. These calls block on a child process or network I/O.
 */
package com.vivo.hybrid.game.jsruntime.nettip;

import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class NetworkMonitorUtils {

    /**
     * Returns all of ping's standard output, one newline per line, or null if starting or reading
     * the process throws. The process is destroyed in finally once reading ends.
     */
    private static String runPingCommand(int count, int timeout, String domain) {
        // Arguments passed separately so the domain cannot add further options
        String[] command = new String[]{"ping", "-c", String.valueOf(count), "-W", String.valueOf(timeout), domain};
        Process process = null;
        BufferedReader bufferedReader = null;
        try{
            process =  Runtime.getRuntime().exec(command);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder buffer = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            return buffer.toString();
        } catch (IOException e) {
            LogUtils.logError("GameNetworkMonitor_Utils", "runPingCommand IOException", e);
        } catch (Exception e) {
            LogUtils.logError("GameNetworkMonitor_Utils", "runPingCommand Exception", e);
        } finally {
            if(process != null){
                process.destroy();
            }
            if (bufferedReader!=null) {
                try {
                    bufferedReader.close();
                } catch (IOException e ) {
                    LogUtils.logError("GameNetworkMonitor_Utils", "runPingCommand IOException:", e);
                }
            }
        }
        return null;
    }

    public static NetworkStatus testPing(int count, int timeout, String domain) {
        String pingResult;
        float packetLoss = 0;
        int avgDelayTime = 0;
        // Computed before the empty check so even the early returns carry it.
        boolean isQuickgameDomain = "game-service.example".equals(domain);
        if (TextUtils.isEmpty(domain)) {
            return new NetworkStatus(false, domain, isQuickgameDomain);
        }

        try {
            // While the game activity is paused no ping runs and the result is normal.
            if (GameRuntime.getInstance().mIsActivityPause) {
                return new NetworkStatus(false, domain, isQuickgameDomain);
            }

            LogUtils.logWarning("GameNetworkMonitor_Utils", "testPing domain :" + domain);
            pingResult = runPingCommand(count, timeout, domain);

            LogUtils.logInfo("GameNetworkMonitor_Utils", "testPing result: " + pingResult);
            // Empty ping output and no resolvable address: DNS failure
            if (pingResult != null && pingResult.length() == 0) {
                String[] mDomainIps = resolveHostAddresses(domain);
                if (mDomainIps == null) {
                    return new NetworkStatus(true, packetLoss, avgDelayTime, domain, isQuickgameDomain, 105);
                }
            }

            // Null output and empty output with a resolvable host both count as normal.
            if (TextUtils.isEmpty(pingResult)) {
                return new NetworkStatus(false, domain, isQuickgameDomain);
            }

            // Trace: "4 received, 0% packet loss" cut after the nine characters of "received," up
            // to "packet" gives " 0% ". That becomes " 0 ", and Float.valueOf trims it to 0.0. A
            // missing "received," gives index -1, and the substring throws into the catch.
            String receivedPacketLoss = pingResult.substring(pingResult.indexOf("received,"));
            String subReceivedPacketLoss = receivedPacketLoss.substring(9, receivedPacketLoss.indexOf("packet"));
            subReceivedPacketLoss = subReceivedPacketLoss.replace("%", "");
            packetLoss = Float.valueOf(subReceivedPacketLoss);
            LogUtils.logWarning("GameNetworkMonitor_Utils", "packetLoss :" + packetLoss);

            // Skips the 16 characters of "min/avg/max/mdev" plus " = ". For "min/avg/max/mdev =
            // 10.1/20.4/30.2/5.0 ms", field 1 is "20.4", which rounds to 20.
            String receivedAvgDelayTime = pingResult.substring(pingResult.indexOf("min/avg/max/mdev") + 19);
            String[] receivedAvgDelayTimeList = receivedAvgDelayTime.split("/");
            avgDelayTime = Math.round(Float.valueOf(receivedAvgDelayTimeList[1]));
            LogUtils.logWarning("GameNetworkMonitor_Utils", "avgDelayTime :" + avgDelayTime);

            // Loss is tested first, so 60 percent loss with 800 ms delay reports 107, not 106.
            if (packetLoss > 50f) {
                return new NetworkStatus(true, packetLoss, avgDelayTime, domain, isQuickgameDomain, 107);
            } else if (avgDelayTime > 500) {
                return new NetworkStatus(true, packetLoss, avgDelayTime, domain, isQuickgameDomain, 106);
            } else {
                return new NetworkStatus(false, domain, isQuickgameDomain);
            }
        } catch (Exception e) {
            LogUtils.logError("GameNetworkMonitor_Utils", "testPing has exception!", e);
            // Values parsed before the failure still count: 60 percent loss with a failed delay
            // parse reports 107. Exactly 100 percent falls through to the delay check.
            if (packetLoss > 50f && packetLoss != 100f) {
                return new NetworkStatus(true, packetLoss, avgDelayTime, domain, isQuickgameDomain, 107);
            } else if (avgDelayTime > 500) {
                return new NetworkStatus(true, packetLoss, avgDelayTime, domain, isQuickgameDomain, 106);
            }
            return new NetworkStatus(false, domain, isQuickgameDomain);
        }
    }

    public static NetworkStatus testCertificateValid(String urlStr) {
        HttpsURLConnection httpsConn = null;
        try {
            URL url = new URL(urlStr);
            // For an http URL the connection is not an HttpsURLConnection; the cast throws and
            // ends in the generic catch with a normal status.
            httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.connect();

            Certificate[] certs = httpsConn.getServerCertificates();
            for (Certificate certificate : certs) {
                if (certificate instanceof X509Certificate) {
                    try {
                        ((X509Certificate) certificate).checkValidity();
                    } catch (Exception e) {
                        // checkValidity throws when the current time lies outside the
                        // certificate's dates, and the first such certificate returns code 108.
                        LogUtils.logWtf("GameNetworkMonitor_Utils", "testCertificateValid success, Certificate is invalid!!");
                        return new NetworkStatus(true, 0, 0, urlStr, false, 108);
                    }
                }
            }
        } catch (SSLHandshakeException e) {
            // A failed handshake also gives 108; any other error only logs and falls to the normal
            // status below.
            LogUtils.logError("GameNetworkMonitor_Utils", "testCertificateValid success, Certificate is invalid!", e);
            return new NetworkStatus(true, 0, 0, urlStr, false, 108);
        } catch (Exception e) {
            LogUtils.logError("GameNetworkMonitor_Utils", "testCertificateValid failed!!", e);
        } finally {
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
        }
        return new NetworkStatus(false, 0, 0, urlStr, false, 0);
    }

    public static String getUrlDomain(String urlStr) {
        // Returns the host part of the URL; empty or malformed input gives null.
        try {
            if (TextUtils.isEmpty(urlStr)) {
                return null;
            }
            URL url = new URL(urlStr);
            return url.getHost();
        } catch (Exception e) {
            LogUtils.logError("GameNetworkMonitor_Utils", "getUrlDomain failed!", e);
        }
        return null;
    }

    public static String[] resolveHostAddresses(String hostName) {
        // Returns the addresses as text in the order getAllByName gives them, or null when the
        // name does not resolve.
        String[] mDomainIps = null;
        try {
            InetAddress[] allByName = InetAddress.getAllByName(hostName);
            if (allByName != null && allByName.length > 0) {
                mDomainIps = new String[allByName.length];
                for (int i = 0; i < allByName.length; i++) {
                    mDomainIps[i] = allByName[i].getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return mDomainIps;
    }
}
