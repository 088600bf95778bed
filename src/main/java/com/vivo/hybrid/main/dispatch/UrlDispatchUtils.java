/*
 * Reads the raw header text of an HTTP request that asks to open a quick app, keeps its Referer,
 * X-Requested-With, User-Agent and Host values, and grades them into a validity bit mask on a
 * HybridUrlData. The referer and host checks take a mode and allow lists from ConfigManager2, and
 * can limit checking to devices listed by Build.PRODUCT. When a referer is not in the URL allow
 * list, its host is resolved to IP addresses on a background executor while the caller waits at
 * most HostIpResolver.timeoutMillis, and every resolved address must be allowed. The static
 * allow-list sets are rebuilt on each match call, and HybridUrlData moves through a Bundle with
 * toBundle and fromBundle.
 */
package com.vivo.hybrid.main.dispatch;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.brivirel.common.b.PlatformExecutors;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class UrlDispatchUtils {
    /**
     * Always merged into the referer URL allow list alongside the configured refererList entries.
     */
    private static final String[] defaultRefererUrls = {"https://statres.quickapp.cn/quickapp/js/btn.html"};
    /**
     * Replaced by matchReferer on every call with the merged list, and null until the first call.
     */
    private static Set<String> refererUrls = null;
    private static final String[] defaultHosts = {"partner.example", "v2.partner.example", "203.0.113.7"};
    private static Set<String> allowedHosts = null;
    private static final String[] defaultIps = {"203.0.113.35"};
    private static Set<String> refererIps = null;

    /**
     * 检查referer开关状态，default：true（开启）
     */
    public static boolean isUrlRefererEnabled(Context context){
        return ConfigManager2.getInstance(context).getBoolean("urlRefererSwitch", true);
    }

    /**
     * 检查referer检查是否生效，default：false
     */
    public static boolean isUrlRefererTakeEffect(Context context) {
        // check referer take effect
        return ConfigManager2.getInstance(context).getBoolean("urlRefererTakeEffect", false);
    }

    /**
     * 解析请求中的httpBuffer
     */
    public static HybridUrlData parseRequest(Context context, String quickAppId,
                                             byte[] urlOriginalData, int urlOriginalDataFlag){
        // The object is returned even if parsing throws part way, so the caller can get some
        // headers filled in and only some validity bits set.
        HybridUrlData urlDataObj = new HybridUrlData(quickAppId);
        try {
            String urlOriginalDataStr = null;
            if(urlOriginalData != null){
                urlOriginalDataStr = new String(urlOriginalData, 0, urlOriginalData.length, "UTF-8");
            }
            if (!TextUtils.isEmpty(urlOriginalDataStr)) {
                Logger.debug("DispacherUrlUtils", "urlOriginalData:" + urlOriginalDataStr);
                // Each CRLF-separated line other than the GET request line is tested against the
                // four header names; a repeated header overwrites the earlier value, so the last
                // one wins.
                String[] headList = urlOriginalDataStr.split("\r\n");
                for (String line : headList) {
                    if (!TextUtils.isEmpty(line) && !line.matches("^(GET )(.*)")) {
                        if (hasHeader(line, "Referer")) {
                            urlDataObj.referer = extractHeaderValue(line);
                        } else if(hasHeader(line, "X-Requested-With")){
                            urlDataObj.xRequestedWith = extractHeaderValue(line);
                        }else if (hasHeader(line, "User-Agent")){
                            urlDataObj.userAgent = extractHeaderValue(line);
                        }else if (hasHeader(line, "Host")){
                            urlDataObj.host = extractHeaderValue(line);
                        }
                    }
                }
            }else{
                Logger.info("DispacherUrlUtils", "null of urlOriginalData");
            }

            //判断referer合法性
            if (TextUtils.isEmpty(urlDataObj.referer)){
                urlDataObj.validity |= 2;
            }else if (!checkReferer(context, urlDataObj.referer)){//源地址是否被认可的地址
                urlDataObj.validity |= 1;
            }

            //判断host合法性
            if(!checkHost(context, urlDataObj.host)){
                urlDataObj.validity |= 4;
            }

            Logger.info("DispacherUrlUtils", "Validity: " + urlDataObj.validity);
        } catch (Exception e) {
            Logger.warn("DispacherUrlUtils", "Failed to parse url original data.", e);
        }
        Logger.debug("DispacherUrlUtils", "urlDataObj: " + urlDataObj);
        return urlDataObj;
    }

    /**
     * 上报原始数据
     */
    public static void reportOriginalData(HybridUrlData urlDataObj, byte[] urlOriginalData, String mCallerPackage){
        // Null fields are reported as the text null through String.valueOf, missing raw data as
        // none, and any failure while building or sending the report is swallowed.
        try {
            //report header source data
            Map<String, String> map = new HashMap<>();
            map.put("rpk_package", String.valueOf(urlDataObj.quickAppId));
            String reportReferer = urlDataObj.referer;
            if(!TextUtils.isEmpty(reportReferer) && reportReferer.contains("?")) {
                reportReferer = reportReferer.split("[?]")[0]; //report without the query parameters
            }
            map.put("referer", String.valueOf(reportReferer));
            map.put("url_host", String.valueOf(urlDataObj.host));
            String urlOriginalDataStr = "none";
            if(urlOriginalData != null){
                urlOriginalDataStr = new String(urlOriginalData, 0, urlOriginalData.length, "UTF-8");
            }
            map.put("url_origin_data", urlOriginalDataStr);
            map.put("source_pkg",mCallerPackage);
            ReportHelper2.reportSingleDelay("00198|022", map);
        }catch (Exception e){

        }
    }

    private static boolean hasHeader(String data, String keyword) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        // The keyword matches case-insensitively and must be followed directly by a colon and one
        // space, so referer: x matches Referer, while Referer:x does not, and Hostname: x does not
        // match Host.
        String headerReg = "(?i)^(" + keyword + ")(: )(.*)";
        return data.matches(headerReg);
    }

    private static String extractHeaderValue(String data) {
        try {
            if (!TextUtils.isEmpty(data) && data.contains(" ")) {
                return data.substring(data.indexOf(" ")+1);
            }
        } catch (Exception e) {
            Logger.warn("DispacherUrlUtils", "Failed to parse value.", e);
        }
        return "";
    }

    /**
     * 检查referer
     */
    private static boolean checkReferer(Context context, String referer) {
        /* checkSwitch为passall则全部通过；为passpart，则机型在名单中的通过，其余检查；为checkall则全部检查；为checkpart则只检查名单中的机型，其余通过*/
        try {
            ConfigManager2 manager = ConfigManager2.getInstance(context);
            String checkSwitch = manager.getString("refererCheck");
            JSONArray pdList = manager.getJSONArray("refererPdList");
            JSONArray refererUrlList = manager.getJSONArray("refererList");
            JSONArray refererIpList = manager.getJSONArray("urlRefererIpList");
            if(TextUtils.equals(checkSwitch, "passall")){
                return true;
            } else if (TextUtils.equals(checkSwitch, "passpart")) {
                if(matchProduct(pdList)){
                    return true;
                }else {
                    return matchReferer(referer, refererUrlList, refererIpList);
                }
            } else if (TextUtils.equals(checkSwitch, "checkall")) {
                return matchReferer(referer, refererUrlList, refererIpList);
            } else if (TextUtils.equals(checkSwitch, "checkpart")) {
                if(matchProduct(pdList)) {
                    return matchReferer(referer, refererUrlList, refererIpList);
                }else {
                    return true;
                }
            }
        }catch (Exception e){
            Logger.warn("DispacherUrlUtils", "Failed to check referer.", e);
        }
        // Reached for an absent or unrecognised refererCheck value and after any exception, so
        // both cases accept the referer.
        return true;
    }

    /**
     * Tries an exact URL match first and falls back to a DNS check. It returns false when
     * resolution fails, times out, or yields any address outside the IP allow list.
     */
    private static boolean matchReferer(String referer, JSONArray refererUrlList, JSONArray refererIpList) throws JSONException {
        {
            Set<String> urls = new HashSet<>();
            if (refererUrlList != null && refererUrlList.length() > 0) {
                for (int i = 0; i < refererUrlList.length(); i++) {
                    urls.add(refererUrlList.getString(i));
                }
            }

            for (String tempString: defaultRefererUrls) {
                urls.add(tempString);
            }
            // Rebuilt from the current config plus the default on every call, so config changes
            // take effect on the next check.
            refererUrls = urls;
        }

        if (refererUrls != null && !TextUtils.isEmpty(referer)) {
            String check = referer;
            if (check.contains("?")) {
                //only check the url part, ignore the subsequent parameters
                check = check.split("[?]")[0];
            }

            for (String refererInList : refererUrls) {

                if (TextUtils.equals(refererInList, check)) {
                    return true;
                }
            }
        }

        {
            Set<String> ips = new HashSet<>();
            if(refererIpList != null && refererIpList.length()>0) {
                for (int i = 0; i < refererIpList.length(); i++) {
                    ips.add(refererIpList.getString(i));
                }
            }
            ips.addAll(Arrays.asList(defaultIps));
            refererIps = ips;
        }

        // 通过url对应的ip地址进行检查
        long startTime = System.currentTimeMillis();
        Set<String> ip = null;
        // await returns on countDown or after timeoutMillis, whichever comes first; an interrupt
        // only ends the wait early.
        CountDownLatch latch = new CountDownLatch(1);
        HostIpResolver hostIpResolver = new HostIpResolver(referer, latch);
        PlatformExecutors.background().post(hostIpResolver);
        try {
            latch.await(HostIpResolver.timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.warn("DispacherUrlUtils", "thread interrupted!", e);
        }
        long endTime = System.currentTimeMillis();
        long mainDelayTime = endTime - startTime;
        long dnsDelayTime = hostIpResolver.getDnsDelay();
        // If the resolver has not finished within the wait, this can read null, which makes the IP
        // check below fail.
        ip = hostIpResolver.getResolvedIps();

        // 上报主流程耗时及 DNS 解析情况
        try {
            reportRefererInfo(mainDelayTime, dnsDelayTime, referer, ip);
        } catch (Exception e) {
            Logger.error("DispacherUrlUtils", "report referer info failed!");
        }

        // 检查得到的ip地址
        if (refererIps != null && ip != null && refererIps.containsAll(ip)) {
            return true;
        }

        Logger.error("DispacherUrlUtils", "check referer ip failed!");
        return false;
    }

    private static void reportRefererInfo(long mainDelayTime, long dnsDelayTime, String referer, Set<String> ip) {
        Map<String, String> map = new HashMap<>();
        map.put("main_delay_time", String.valueOf(mainDelayTime));
        map.put("dns_delay_time", String.valueOf(dnsDelayTime));
        String reportReferer = referer;
        if (reportReferer.contains("?")) {
            reportReferer = reportReferer.split("[?]")[0]; //report without the query parameters
        }
        map.put("referer", reportReferer);

        // A failed or timed-out lookup is reported as [] rather than null.
        String ipStr = "[]";
        if (ip != null) {
            ipStr = ip.toString();
        }
        map.put("referer_ip_list", ipStr);
        ReportHelper2.reportSingleDelay("00199|022", map);
    }

    /**
     * 检查host域名
     */
    private static boolean checkHost(Context context, String host) {
        try {
            // A missing Host header is let through after logging; the modes then work as in
            // checkReferer, using hostCheck, hostPdList and hostList.
            if(TextUtils.isEmpty(host)){
                Logger.error("DispacherUrlUtils", "null of host");
                return true;
            }
            ConfigManager2 manager = ConfigManager2.getInstance(context);
            String checkSwitch = manager.getString("hostCheck");
            JSONArray pdList = manager.getJSONArray("hostPdList");
            JSONArray hostList = manager.getJSONArray("hostList");
            if(TextUtils.equals(checkSwitch, "passall")){
                return true;
            } else if (TextUtils.equals(checkSwitch, "passpart")) {
                if(matchProduct(pdList)){
                    return true;
                }else {
                    return matchHost(host, hostList);
                }
            } else if (TextUtils.equals(checkSwitch, "checkall")) {
                return matchHost(host, hostList);
            } else if (TextUtils.equals(checkSwitch, "checkpart")) {
                if(matchProduct(pdList)) {
                    return matchHost(host, hostList);
                }else {
                    return true;
                }
            }
        }catch (Exception e){
            Logger.warn("DispacherUrlUtils", "Failed to check host.", e);
        }
        return true;
    }

    private static boolean matchHost(String host, JSONArray hostList) throws JSONException {
        {
            Set<String> hosts = new HashSet<>();
            if (hostList != null && hostList.length() > 0) {
                for (int i = 0; i < hostList.length(); i++) {
                    hosts.add(hostList.getString(i));
                }
            }

            for (String tempString: defaultHosts) {
                hosts.add(tempString);
            }
            allowedHosts = hosts;
        }

        if (allowedHosts != null && !TextUtils.isEmpty(host)) {
            for (String hostInList: allowedHosts) {
                // Only the request host is lowercased, so entries must be lowercase to match, and
                // a host carrying a port suffix matches only an entry with the same port.
                if (TextUtils.equals(hostInList, host.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        }
        Logger.info("DispacherUrlUtils", "host check failed");
        return false;
    }

    /**
     * Returns true only when Build.PRODUCT equals an entry exactly. An empty or null list gives
     * false, so passpart then checks every device and checkpart lets every device through.
     */
    private static boolean matchProduct(JSONArray pdList) throws JSONException {
        Set<String> allowedProducts = new HashSet<>();
        if(pdList != null && pdList.length()>0) {
            for (int i = 0; i < pdList.length(); i++) {
                allowedProducts.add(pdList.getString(i));
            }
        }
        String currentProduct = Build.PRODUCT;
        if (!TextUtils.isEmpty(currentProduct) && allowedProducts != null) {
            for (String product : allowedProducts) {
                if (TextUtils.equals(product, currentProduct)) {
                    return true;
                }
            }
        }
        Logger.info("DispacherUrlUtils", "product check failed");
        return false;
    }

    public static class HostIpResolver implements Runnable {
        /**
         * Static and non-final, so changing it changes the wait in milliseconds for every later
         * referer check.
         */
        public static long timeoutMillis = 80;
        private Set<String> hosts = null;
        private Set<String> resolvedIps = null;
        private CountDownLatch latch = null;
        private long dnsDelay = -1;

        /**
         * hosts is always null at this point, so each resolver starts with a one-element set
         * holding the given URL.
         */
        public HostIpResolver(String host, CountDownLatch latch) {
            // use set to support batch process
            if(this.hosts == null) {
                hosts = new HashSet<>(1);
            }
            hosts.add(host);
            this.latch = latch;
        }

        @Override
        public void run() {
            Set<String> ipSet = new HashSet<>();
            try{
                // Each entry is parsed as a URL and only its host part is resolved; a URL without
                // a host adds no addresses but still records a delay.
                for (String itemUrl : hosts) {
                    try {
                        Uri originalUri = Uri.parse(itemUrl);
                        String hostName = originalUri.getHost();
                        long startTime = System.currentTimeMillis();
                        if (!TextUtils.isEmpty(hostName)) {
                            InetAddress ips[] = InetAddress.getAllByName(hostName);
                            if (ips != null && ips.length > 0) {
                                for (InetAddress addr : ips) {
                                    ipSet.add(addr.getHostAddress());
                                }
                            }
                        }
                        long endTime = System.currentTimeMillis();
                        long dnsDelay = endTime - startTime;
                        // The delay is overwritten per entry, so with several entries the last
                        // lookup time is kept; it stays -1 if no entry got this far.
                        setDnsDelay(dnsDelay);
                    } catch (UnknownHostException e) {
                        Logger.warn("DispacherUrlUtils", "get host ip failed.", e);
                    }
                }
                // resolvedIps stays null when nothing resolved, which the caller treats the same
                // as a timeout.
                if (ipSet.size() > 0) {
                    setResolvedIps(ipSet);
                }
            }catch (Exception e) {
                Logger.warn("DispacherUrlUtils", "get host ip failed", e);
            }finally {
                // Counting down in finally releases the waiting caller even when resolution
                // throws.
                latch.countDown();
            }
        }

        /**
         * The synchronized setters and getters make values written on the background thread
         * visible to the caller reading them after the wait.
         */
        private synchronized void setResolvedIps(Set<String> ips) {
            resolvedIps = ips;
        }

        public synchronized Set<String> getResolvedIps() {
            if (resolvedIps != null) {
                return resolvedIps;
            }
            Logger.error("DispacherUrlUtils", "get host ip failed or timeout.");
            return null;
        }

        private synchronized void setDnsDelay(long dnsDelayTime) {
            dnsDelay = dnsDelayTime;
        }

        public synchronized long getDnsDelay() {
            return dnsDelay;
        }
    }

    public static class HybridUrlData {
        public String quickAppId;
        /**
         * Bit mask filled in by parseRequest, where 0 means none of its checks failed.
         */
        public int validity = 0;

        public String xRequestedWith;
        public String referer;
        public String host;
        public String userAgent;


        public HybridUrlData(String appId) {
            quickAppId = appId;
        }

        /**
         * Reads the same keys that toBundle writes, including getHost for the host field; a null
         * bundle gives null, and a missing validity reads as 0.
         */
        public static HybridUrlData fromBundle(Bundle bundle) {
            HybridUrlData dataObject = null;
            if (bundle != null) {
                dataObject = new HybridUrlData(bundle.getString("quickAppId"));
                dataObject.validity = bundle.getInt("urlDataValidity");
                dataObject.xRequestedWith = bundle.getString("xRequestedWith");
                dataObject.referer = bundle.getString("referer");
                dataObject.host = bundle.getString("getHost");
                dataObject.userAgent = bundle.getString("userAgent");

            }
            return dataObject;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("quickAppId", quickAppId);
            bundle.putInt("urlDataValidity", validity);
            bundle.putString("xRequestedWith", xRequestedWith);
            bundle.putString("referer", referer);
            bundle.putString("getHost", host);
            bundle.putString("userAgent", userAgent);

            return bundle;
        }

        @Override
        public String toString() {
            // Referer and host are left out of this text.
            return "HybridUrlData{" +
                    ", mQuickAppId='" +  quickAppId   + '\'' +
                    ", mValidity=" + validity +
                    ", mXRequestedWith='" + xRequestedWith + '\'' +
                    ", mUserAgent='" + userAgent + '\'' +
                    '}';
        }
    }
}
