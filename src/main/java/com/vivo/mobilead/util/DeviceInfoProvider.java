/*
 * Gathers device and network identifiers (MAC-based device code, IMEI, subscriber ID and operator
 * prefix, local IPv4 address, Android ID, OAID and VAID, location and the WebView user agent) into
 * one AdMaterialInfo held by a single process-wide instance. The fields of that object are reused
 * as storage slots, so the IP address lives in iconUrl and the IMEI in source, for example. Public
 * getters return the cached value and, when it is empty, call the matching private loader on the
 * caller's thread. The user agent is instead loaded on a background handler thread, which can also
 * run every loader when sent message 1. Each loader caps its attempts with its own atomic counter
 * and does its work under its own lock object.
 */
package com.vivo.mobilead.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.id.union.IdUtil;
import com.vivo.mobilead.model.AdMaterialInfo;
import com.vivo.mobilead.model.VLocation;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceInfoProvider {
    /**
     * One counter per loader. Most loaders stop after three attempts; the IP and location loaders
     * stop after one. Counters never reset, so once a limit is hit the value stays as loaded,
     * possibly empty, for the life of the process.
     */
    private final AtomicInteger deviceIdAttempts = new AtomicInteger(0);
    private final AtomicInteger ipAttempts = new AtomicInteger(0);
    private final AtomicInteger androidIdAttempts = new AtomicInteger(0);
    private final AtomicInteger locationAttempts = new AtomicInteger(0);
    private final AtomicInteger oaidAttempts = new AtomicInteger(0);
    private final AtomicInteger userAgentAttempts = new AtomicInteger(0);
    private final AtomicInteger imeiAttempts = new AtomicInteger(0);
    private final AtomicInteger operatorAttempts = new AtomicInteger(0);
    private final AtomicInteger subscriberAttempts = new AtomicInteger(0);
    /**
     * Zero-length arrays used only as monitors, one per loader. Different identifiers can load in
     * parallel, while each one loads on only one thread at a time.
     */
    private final byte[] deviceIdLock = new byte[0];
    private final byte[] ipLock = new byte[0];
    private final byte[] androidIdLock = new byte[0];
    private final byte[] locationLock = new byte[0];
    private final byte[] oaidLock = new byte[0];
    private final byte[] userAgentLock = new byte[0];
    private final byte[] imeiLock = new byte[0];
    private final byte[] operatorLock = new byte[0];
    private final byte[] subscriberLock = new byte[0];
    /**
     * Shared holder whose fields are reused as slots: title is the device code, desc the OAID,
     * packageName the VAID, sourceType the OAID status, source the IMEI, iconUrl the IP, clickUrl
     * the location, imageUrl the Android ID, buttonText the user agent, unused the operator code
     * and reserved the subscriber-based operator type.
     */
    private AdMaterialInfo deviceInfo = new AdMaterialInfo();
    /**
     * Starts as the app context; setContext can replace it with a different non-null context.
     */
    private Context context = AppContextHolder.getAppContext();
    /**
     * Bound to the looper of the thread started in the constructor, so messages are handled one at
     * a time in the order they were sent.
     */
    private Handler handler;

    /**
     * Walks every network interface and returns an IPv4 address that is not 127.0.0.1. Returns ""
     * when there is none or when any exception is thrown.
     */
    private static String getLocalIpAddress() {
        String ipAddress = "";
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI != null && enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr != null && enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address) && inetAddress != null && !"127.0.0.1".equals(inetAddress.getHostAddress())) {
                        ipAddress = inetAddress.getHostAddress();
                        // The break only leaves the address loop, so the outer loop goes on and a
                        // later interface with a match overwrites the result. The returned address
                        // therefore comes from the last interface that has one.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return ipAddress;
    }

    /**
     * Private, so only InstanceHolder creates it. It starts a dedicated looper thread that keeps
     * running for the rest of the process.
     */
    private DeviceInfoProvider() {
        try {
            HandlerThread handlerThread = new HandlerThread("VivoAdSensitive");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // 1: load everything, 3: OAID only, 7: user agent only
                    switch (msg.what) {
                        case 1:
                            loadImei();
                            loadDeviceCode();
                            loadIpAddress();
                            loadSubscriberId();
                            loadOperatorCode();
                            refreshLocation();
                            loadAndroidId();
                            loadOaid();
                            loadUserAgent();
                            break;
                        case 3:
                            loadOaid();
                            break;
                        case 7:
                            loadUserAgent();
                            break;
                    }
                    // Returning false lets Handler fall through to its own handleMessage, which is
                    // the empty default here, so nothing else runs.
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Prefers the WebView default user agent and falls back to the http.agent system property if
     * that call throws; a null or empty result becomes "". Example: the char é (0xE9) is written
     * as a backslash, the letter u and the digits 00e9, while printable ASCII from 32 to 126
     * passes through unchanged.
     */
    private static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(userAgent)) {
            return "";
        }
        // Escape control and non-ASCII characters as \\uXXXX
        StringBuffer sb = new StringBuffer();
        int length = userAgent.length();
        char c;
        for (int i = 0; i < length; i++) {
            c = userAgent.charAt(i);
            if (c <= 31 || c >= 127) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The holder class defers construction, and with it the thread start, until the first call;
     * class initialization guarantees it is created once.
     */
    public static DeviceInfoProvider getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null argument is ignored, so the previous context stays in use.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Loads on the caller's thread only while the cached address is empty. Because the IP loader
     * allows a single attempt, an empty first result is returned as "" from then on.
     */
    public String getIpAddress() {
        if (TextUtils.isEmpty(deviceInfo.getIconUrl())) {
            loadIpAddress();
        }
        return deviceInfo.getIconUrl() == null ? "" : deviceInfo.getIconUrl();
    }

    /**
     * Only triggers a location request. The value is written by that request's callback, so if the
     * callback has not run yet this returns "".
     */
    public String getLocation() {
        if (TextUtils.isEmpty(deviceInfo.getClickUrl())) {
            refreshLocation();
        }
        return deviceInfo.getClickUrl() == null ? "" : deviceInfo.getClickUrl();
    }

    public String getDeviceCode() {
        String code = deviceInfo.getTitle();
        if (TextUtils.isEmpty(code)) {
            loadDeviceCode();
        } else {
            deviceInfo.setTitle(code);
        }
        return deviceInfo.getTitle() == null ? "" : deviceInfo.getTitle();
    }

    /**
     * Returns the OAID. When none is cached, it copies the OAID, VAID and status from IdUtil if
     * IdUtil already has an OAID; otherwise it runs loadOaid, which may ask IdUtil to refresh
     * first.
     */
    public String getUdid() {
        String uuid = deviceInfo.getDesc();
        if (TextUtils.isEmpty(uuid)) {
            if (TextUtils.isEmpty(IdUtil.from().getOaid())) {
                loadOaid();
            } else {
                deviceInfo.setDesc(IdUtil.from().getOaid());
                deviceInfo.setPackageName(IdUtil.from().getVaid());
                deviceInfo.setSourceType(IdUtil.from().getOaidStatus());
            }
        } else {
            deviceInfo.setDesc(uuid);
        }
        return deviceInfo.getDesc() == null ? "" : deviceInfo.getDesc();
    }

    /**
     * Reads the OAID status stored by getUdid or loadOaid. Until either has stored it, this is
     * AdMaterialInfo's initial value.
     */
    public int getStatusCode() {
        return deviceInfo.getSourceType();
    }

    /**
     * Never loads on the caller's thread. It uses the value saved in UserAgentStore when that
     * store reports valid; otherwise, or when the saved value is empty, it posts message 7 so the
     * background thread loads and saves it. The first call can therefore return "".
     */
    public String getUa() {
        if (TextUtils.isEmpty(deviceInfo.getButtonText())) {
            if (UserAgentStore.getInstance(context).isValid()) {
                String ua = UserAgentStore.getInstance(context).getUa();
                deviceInfo.setButtonText(ua);
                if (TextUtils.isEmpty(ua)) {
                    handler.sendEmptyMessage(7);
                }
            } else {
                handler.sendEmptyMessage(7);
            }
        }
        return deviceInfo.getButtonText() == null ? "" : deviceInfo.getButtonText();
    }

    /**
     * Only reads the cache; the VAID is filled as a side effect of getUdid or loadOaid.
     */
    public String getVaid() {
        return deviceInfo.getPackageName() == null ? "" : deviceInfo.getPackageName();
    }

    /**
     * Below Android M, permissions are granted at install, so this returns true without checking.
     * From M on, a null context counts as not granted.
     */
    private boolean hasPermission(String permission) {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null || context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
            }
        }
        return isGranted;
    }

    private void loadDeviceCode() {
        // Unlocked fast path that skips the lock once three attempts are used. The check is
        // repeated under the lock because another thread may have loaded a value or used an
        // attempt in the meantime.
        if (deviceIdAttempts.get() >= 3 || context == null) {
            return;
        }

        synchronized (deviceIdLock) {
            // Example: two threads both see the counter at 2 and pass the fast path. The first
            // increments it to 3 and loads; the second gets 4 and returns.
            if (!TextUtils.isEmpty(deviceInfo.getTitle()) || deviceIdAttempts.incrementAndGet() > 3) {
                return;
            }
            String deviceCode = NetworkMacUtil.getMacAddress(context);
            deviceInfo.setTitle(deviceCode);
        }
    }

    /**
     * Loads on the caller's thread while the value is empty, up to three tries per process.
     */
    public String getAndroidId() {
        if (TextUtils.isEmpty(deviceInfo.getImageUrl())) {
            loadAndroidId();
        }
        return deviceInfo.getImageUrl() == null ? "" : deviceInfo.getImageUrl();
    }

    private void loadAndroidId() {
        if (context == null || androidIdAttempts.get() >= 3) {
            return;
        }

        synchronized (androidIdLock) {
            if (!TextUtils.isEmpty(deviceInfo.getImageUrl()) || androidIdAttempts.incrementAndGet() > 3) {
                return;
            }

            // Reads ANDROID_ID through Settings.System. A null result leaves the slot empty, so a
            // later getAndroidId retries until the three attempts are used.
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceInfo.setImageUrl(androidId);
        }
    }

    private void loadIpAddress() {
        // A single attempt per process, even if that attempt found no address.
        if (ipAttempts.get() >= 1) {
            return;
        }

        synchronized (ipLock) {
            if (!TextUtils.isEmpty(deviceInfo.getIconUrl()) || ipAttempts.incrementAndGet() > 1) {
                return;
            }

            String ipAddress = getLocalIpAddress();
            deviceInfo.setIconUrl(ipAddress);
        }
    }

    private void refreshLocation() {
        // From Android M, either fine or coarse location permission is enough; below M the request
        // is made without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null) {
                boolean fine = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                boolean coarse = context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                if (fine || coarse) {
                    loadLocation();
                }
            }
        } else {
            loadLocation();
        }
    }

    public String getImei() {
        // From Android Q this returns "" without reading or loading the cached IMEI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        // Reloads when the cached IMEI is empty or the placeholder value.
        if (isInvalidImei(deviceInfo.getSource())) {
            loadImei();
        }
        return deviceInfo.getSource() != null ? deviceInfo.getSource() : "";
    }

    // Empty or the placeholder IMEI counts as invalid
    private boolean isInvalidImei(String imei) {
        return TextUtils.isEmpty(imei) || "123456789012345".equals(imei);
    }

    private void loadImei() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        // Besides the attempt cap and the context, loading needs READ_PHONE_STATE. A denied
        // permission does not use up an attempt, because the counter is only incremented inside
        // the permitted branch.
        if (imeiAttempts.get() >= 3 || context == null) {
            return;
        }

        if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            synchronized (imeiLock) {
                // Checking the IMEI again under the lock means a valid cached IMEI is never
                // overwritten.
                if (!isInvalidImei(deviceInfo.getSource()) || imeiAttempts.incrementAndGet() > 3) {
                    return;
                }

                String imei = SystemUtils.getImei(context);
                deviceInfo.setSource(imei);
            }
        }
    }

    private void loadOaid() {
        if (context == null || oaidAttempts.get() >= 3) {
            return;
        }

        synchronized (oaidLock) {
            // IdUtil is only asked to update while it has no OAID, and each such update counts an
            // attempt. The copy below runs either way so the cache mirrors IdUtil, but once three
            // attempts are used the fast check above returns before copying.
            if (TextUtils.isEmpty(IdUtil.from().getOaid()) && oaidAttempts.incrementAndGet() <= 3) {
                IdUtil.from().update(context);
            }
            deviceInfo.setDesc(IdUtil.from().getOaid());
            deviceInfo.setPackageName(IdUtil.from().getVaid());
            deviceInfo.setSourceType(IdUtil.from().getOaidStatus());
        }
    }

    private void loadOperatorCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        if (operatorAttempts.get() >= 3 || context == null) {
            return;
        }

        if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            synchronized (operatorLock) {
                // Unlike the IMEI loader, there is no check for an existing value, so each call up
                // to the cap reads the IMSI again and counts an attempt.
                if (operatorAttempts.incrementAndGet() > 3) {
                    return;
                }

                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        String iMSI = telephonyManager.getSubscriberId();
                        // MCC-MNC taken from the first five IMSI digits
                        if (!TextUtils.isEmpty(iMSI) && iMSI.length() >= 5) {
                            // Example: an IMSI starting 12345 gives "123-45". An IMSI that is
                            // null, shorter than five chars or throws leaves the stored code
                            // unchanged.
                            String operatorCode = iMSI.substring(0, 3) + "-" + iMSI.substring(3, 5);
                            deviceInfo.setUnused(operatorCode);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void loadUserAgent() {
        if (userAgentAttempts.get() >= 3 || context == null) {
            return;
        }

        synchronized (userAgentLock) {
            // Each call up to the cap reloads and saves the user agent even if one is cached;
            // getUa only sends message 7 when its own cache is empty.
            if (userAgentAttempts.incrementAndGet() > 3) {
                return;
            }

            String userAgent = getUserAgent(context);
            deviceInfo.setButtonText(userAgent);

            UserAgentStore store = UserAgentStore.getInstance(context);
            // Persisting the value lets getUa answer from UserAgentStore in later calls without
            // posting a reload.
            store.saveUa(userAgent);
        }
    }

    /**
     * Reads the same IMSI as loadOperatorCode but stores a small numeric code in the reserved
     * slot. It also needs READ_PHONE_STATE and only runs below Android Q.
     */
    private void loadSubscriberId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        if (subscriberAttempts.get() >= 3 || context == null) {
            return;
        }

        if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            synchronized (subscriberLock) {
                if (subscriberAttempts.incrementAndGet() > 3) {
                    return;
                }

                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String subscriberId = null;
                    if (telephonyManager != null) {
                        subscriberId = telephonyManager.getSubscriberId();
                    }

                    // Maps the IMSI prefix to an operator code
                    String operator = "";
                    // A null or empty subscriber ID stores "0". A non-empty ID that matches none
                    // of the listed prefixes stores "", for example one starting 99999.
                    if (TextUtils.isEmpty(subscriberId)) {
                        operator = "0";
                    } else if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                        operator = "1";
                    } else if (subscriberId.startsWith("46001")) {
                        operator = "2";
                    } else if (subscriberId.startsWith("46003")) {
                        operator = "3";
                    }

                    deviceInfo.setReserved(operator);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void loadLocation() {
        // Location is requested at most once per process; the counter counts the request, not a
        // successful answer.
        if (locationAttempts.get() >= 1 || context == null) {
            return;
        }

        synchronized (locationLock) {
            if (locationAttempts.incrementAndGet() > 1) {
                return;
            }

            LocationHelper.getInstance().requestLocation(context, new LocationCallback() {
                @Override
                public void onLocation(VLocation vLocation) {
                    // A null answer stores this fallback instead of leaving the slot empty.
                    String location = "0.0*0.0";
                    if (vLocation != null) {
                        location = vLocation.getLocationInfo();
                    }

                    deviceInfo.setClickUrl(location);
                }
            });
        }
    }

    /**
     * Initialization-on-demand holder: the JVM creates the instance when this class is first used,
     * with no explicit locking.
     */
    private static class InstanceHolder {
        private static final DeviceInfoProvider instance = new DeviceInfoProvider();
    }
}
