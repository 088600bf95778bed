/*
 * Looks up the device's network hardware address from several sources, choosing them by Android
 * API level. Below 6.0 it asks WifiManager. From 6.0 to below 7.0 it reads the wlan0 address
 * through a shell cat command, then falls back to the eth0 sysfs file. From 7.0 on it tries that
 * same read, then the wlan0 NetworkInterface, then a busybox ifconfig line, keeping the first
 * non-empty result. Most sources catch and log their own errors and return "" or null.
 */
package com.vivo.mobilead.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 获取mac 地址
 */

public class NetworkMacUtil {
    private static final String LOG_TAG = "d0";
    /**
     * Any failure, such as a missing WifiManager or connection info, is logged and leaves the
     * result as ""; otherwise whatever WifiInfo reports is returned unchanged.
     */
    private static String getMacFromWifiInfo(Context context) {
        String macFromWifiInfo = "";
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(
                    context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            macFromWifiInfo = macAddress;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getLocalMacAddressFromWifiInfo error : ", e);
        }

        return macFromWifiInfo;
    }

    private static String readLineContaining(String command, String lineContaining) {
        String readLineContaining = "";
        Process process = null;
        BufferedReader reader = null;
        try {
            // Only the exact command "busybox ifconfig" is run; any other command returns ""
            // without starting a process.
            if ("busybox ifconfig".equals(command)) {
                process = Runtime.getRuntime().exec(command);
                InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
                reader = new BufferedReader(inputStreamReader);
                while (true) {
                    String line = reader.readLine();
                    // 读到末尾或找到目标行即返回，否则累加已读内容
                    if (line == null || line.contains(lineContaining)) {
                        // The matching line, or null when the output ends without one, is returned
                        // after the finally block closes the reader and destroys the process.
                        return line;
                    }
                    // The accumulated text is returned only when reading throws before a match or
                    // the end of output.
                    readLineContaining = readLineContaining + line;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return readLineContaining;
    }

    private static String readFileToString(String filename) throws Exception {
        FileReader reader = new FileReader(filename);
        String fileContent = readAll(reader);
        reader.close();
        return fileContent;
    }

    private static String readAll(Reader rd) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads in 4096-char chunks until read returns -1, so the whole stream ends up in one
        // string.
        char[] buffer = new char[1 << 12];
        int len = rd.read(buffer);
        while (len >= 0) {
            sb.append(buffer, 0, len);
            len = rd.read(buffer);
        }
        return sb.toString();
    }



    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        String mac = "";
        // Exactly one branch runs for the API level; the 7.0-and-up chain stops at the first
        // non-empty source and takes the ifconfig step last without checking its result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以下
            Logger.error("=====","6.0以下");
            mac = getMacFromWifiInfo(context);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.error("=====","6.0以上7.0以下");
            // 6.0~7.0之间
            mac = getWlanMacAddress(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0 以上
            Logger.error("=====","7.0以上");
            if (!TextUtils.isEmpty(getWlanMacAddress(context))) {
                Logger.error("=====","7.0以上1");
                mac = getWlanMacAddress(context);
            } else if (!TextUtils.isEmpty(getMacFromNetworkInterface())) {
                Logger.error("=====","7.0以上2");
                // getMacFromNetworkInterface returns null rather than "" on failure, which
                // TextUtils.isEmpty also treats as empty.
                mac = getMacFromNetworkInterface();
            } else {
                Logger.error("=====","7.0以上3");
                // This result can be the fixed error text from getMacFromIfconfig rather than an
                // address.
                mac = getMacFromIfconfig();
            }
        }

        return mac;
    }
    private static String getMacFromNetworkInterface(){
        try {
            List<NetworkInterface> all = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only an interface named wlan0, in any letter case, is examined; if none exists
                // the method returns null.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();

                if (macBytes == null) {
                    // A wlan0 without a hardware address ends the search at once with null.
                    return null;
                }

                StringBuilder macStrBuilder = new StringBuilder();

                for (byte b : macBytes) {
                    // Formatter's %02X prints a negative byte as its unsigned value, so bytes 0x0A
                    // and 0xFF become "0A:FF:" before the trailing colon is removed.
                    macStrBuilder.append(String.format("%02X:", b));
                }

                if (macStrBuilder.length() > 0) {
                    macStrBuilder.deleteCharAt(macStrBuilder.length() - 1);
                }

                return macStrBuilder.toString();

            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "get new mac error : ", ex);
        }
        return null;
    }
    private static String getMacFromIfconfig() {
        String mac = readLineContaining("busybox ifconfig", "HWaddr");
        // Null means the command's output ended with no HWaddr line; the fixed text returned then
        // is not an address.
        if (mac == null) {
            return "网络异常";
        }else if (mac.length() > 0 && mac.contains("HWaddr")) {
            // Keeps what follows "HWaddr" up to but excluding the line's last char, so "eth0
            // HWaddr 0A:1B:2C:3D:4E:5F " yields " 0A:1B:2C:3D:4E:5F" with its leading space; a
            // result without HWaddr is returned as is.
            mac = mac.substring(mac.indexOf("HWaddr") + 6, mac.length() - 1);
        }
        return mac;
    }

    private static String getWlanMacAddress(Context ctx) {
        String macAddress = "";
        // When called from getMacAddress this is always false, because that method only calls
        // here on 6.0 and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String macMode = getMacWithWifiPermission(ctx);
            if (!TextUtils.isEmpty(macMode)) {
                return macMode;
            }
        }
        String result = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            String Mac = "cat /sys/class/net/wlan0/address"; //获取mac地址的命令行
            pp = Runtime.getRuntime().exec(Mac);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // Only the first output line is kept, trimmed; if there is no output the first
            // readLine returns null and macAddress stays "".
            while (result != null) {
                result = input.readLine();
                if (result != null) {
                    macAddress = result.trim();//去空格
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG,"----->NetInfoManagergetMacAddress:" + e.toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
            if (pp != null) {
                // The finally block runs on success and failure alike, closing the reader and
                // destroying the process.
                pp.destroy();
            }
        }
        if (TextUtils.isEmpty(macAddress)) {
            try {
                String path = "/sys/class/net/eth0/address";
                String ethAddress =  readFileToString(path);
                // 17 chars is the length of a six-byte colon-separated address such as
                // "0A:1B:2C:3D:4E:5F"; a shorter file makes substring throw, which is caught and
                // leaves macAddress "".
                macAddress = ethAddress.toUpperCase().substring(0, 17);
            } catch (Exception e) {
                Logger.error(LOG_TAG,"----->NetInfoManagergetMacAddress:" + e.toString());
            }
        }
        return macAddress;
    }

    private static String getMacWithWifiPermission(Context context) {
        String macMode = "";
        try {
            boolean hasPermission = hasWifiStatePermission(context);
            // Without ACCESS_WIFI_STATE the WifiManager is never queried and "" is returned.
            if (hasPermission) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                try {
                    WifiInfo info = wifi.getConnectionInfo();
                    macMode = info.getMacAddress();
                } catch (Exception e) {
                    Logger.error(LOG_TAG,"----->NetInfoManagergetMacAddress0:" + e.toString());
                    macMode = "";
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getMacAddress0 error : ", e);
        }
        return macMode;
    }

    private static boolean hasWifiStatePermission(Context context) {
        // checkCallingOrSelfPermission reports granted if either the calling process or this app
        // holds the permission.
        int state = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if(state == PackageManager.PERMISSION_GRANTED){
            Logger.debug(LOG_TAG,"----->NetInfoManagerisAccessWifiStateAuthorized:access wifi state is enabled");
            return true;
        } else {
            return false;
        }
    }
}
