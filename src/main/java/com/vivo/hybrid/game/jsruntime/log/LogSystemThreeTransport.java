/*
 * Sends an exception report as one plain-text log inside an Intent to a log upload service. The
 * text starts with a header of device, app and package fields from the shared params map, then a
 * timestamp, a version line and the raw stack. The rpk package name goes along as process_name,
 * and the Intent is started with startService.
 */
package com.vivo.hybrid.game.jsruntime.log;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.vivo.hybrid.logger.Logger;
import com.vivo.hybrid.util.DeviceInfoUtils;

import java.util.Map;

class LogSystemThreeTransport {
    static void transferException(Context context, Map<String, String> params, String stackMsg) {
        Logger.logInfo("LogSystemThree", "transferException");
        StringBuilder builder = new StringBuilder(1024);
        builder = appendSystemInfo(context, builder, params);
        Time time = new Time();
        time.set(System.currentTimeMillis());
        String timeFormat = time.format("");
        builder.append(timeFormat).append("\n");
        builder.append("versionName = ").append(params.get("appversion")).append(" versionCode =").append(params.get("appcode")).append("\n");
        builder.append(stackMsg).append("\n");
        Intent intent = new Intent();
        intent.setAction("com.evmerel.iqoo.appanalysis.services.LogUploadService");
        intent.putExtra("log", builder.toString());
        // Appending "" turns a missing package name into the text "null" instead of a null extra.
        intent.putExtra("process_name", params.get("rpk_pkg_name") + "");
        intent.setPackage("");
        // An exception thrown by startService propagates to LogSystemHelper.transferException,
        // which logs it and skips its onAppException request.
        context.startService(intent);
    }

    /**
     * Appends the header fields in a fixed order after the LOGSYSINFOBEGIN marker, with the
     * literal 1 placed between otime and fullhash and the stack last, closed by a newline; any
     * missing entry prints as "null". It fills and returns the same builder it was given.
     */
    private static StringBuilder appendSystemInfo(Context context, StringBuilder sb, Map<String, String> params) {
        sb.append("LOGSYSINFOBEGIN").append("");
        sb.append(params.get("model")).append("");
        sb.append(params.get("sys_version")).append("");
        sb.append(DeviceInfoUtils.getDeviceInfo(context)).append("");
        sb.append(params.get("extype")).append("");
        sb.append(params.get("moduleid")).append("");
        sb.append(params.get("appprocess")).append("");
        sb.append(params.get("appversion")).append("");
        sb.append(params.get("appcode")).append("");
        sb.append(params.get("rpk_pkg_name")).append("");
        sb.append(params.get("rpk_pkg_version")).append("");
        sb.append(params.get("rpk_pkg_vername")).append("");
        sb.append(params.get("stackhash")).append("");
        sb.append(params.get("curpage")).append("");
        sb.append(params.get("otime")).append("");
        sb.append(1).append("");
        sb.append(params.get("fullhash")).append("");
        sb.append(params.get("stack")).append('\n');
        return sb;
    }
}
