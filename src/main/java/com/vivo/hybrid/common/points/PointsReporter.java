/*
 * Sends statistics events for the points flow through StatisticsReporter. Each method builds a
 * string map with the rpk package and name, plus component type, result, reason or window type
 * where given, and picks a fixed event id. The two type-driven methods send nothing when the type
 * maps to no event id. Every report passes true as the last argument.
 */
package com.vivo.hybrid.common.points;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

public class PointsReporter {
    /**
     * Type "0" adds the result and, if non-empty, the reason. Types "1" and "2" send only the base
     * fields. Any other type, including null, sends nothing.
     */
    public static void reportTipResult(Context context, String rpkPkgName, String rpkName, String componentType, String type, String result, String reason) {
        String eventId = "";
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", rpkPkgName);
        params.put("rpk_name", rpkName);
        params.put("component_type", componentType);

        if ("0".equals(type)) {
            params.put("result", result);
            if (!TextUtils.isEmpty(reason)) {
                params.put("reason", reason);
            }
            eventId = "00666|022";
        } else if ("1".equals(type)) {
            eventId = "00668|022";
        } else if ("2".equals(type)) {
            eventId = "00669|022";
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        StatisticsReporter.reportEvent(context, eventId, params, true);
    }

    /**
     * The reason is left out when empty; the result is put in as given, even when null.
     */
    public static void reportDialogResult(Context context, String rpkPackage, String rpkName, String reason, String result) {
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", rpkPackage);
        params.put("rpk_name", rpkName);
        params.put("result", result);
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }

        StatisticsReporter.reportEvent(context, "00664|022", params, true);
    }

    /**
     * 弹窗类型 0：已添加桌面提示弹窗  1：询问添加桌面弹窗
     */
    public static void reportWindowType(Context context, String rpkPackage, String rpkName, String componentType, String windowType) {
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", rpkPackage);
        params.put("rpk_name", rpkName);
        params.put("component_type", componentType);
        params.put("window_type", windowType);

        StatisticsReporter.reportEvent(context, "00675|022", params, true);
    }

    public static void reportDeskAdded(Context context, String rpkPackage, String rpkName) {
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", rpkPackage);
        params.put("rpk_name", rpkName);

        StatisticsReporter.reportEvent(context, "00677|022", params, true);
    }

    public static void reportDeskRejected(Context context, String rpkPackage, String rpkName) {
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", rpkPackage);
        params.put("rpk_name", rpkName);

        StatisticsReporter.reportEvent(context, "00676|022", params, true);
    }

    /**
     * Types "1" to "5" each map to their own event id; only "5" adds prompt_window, and only when
     * it is non-empty. Other types send nothing, and a null type throws NullPointerException
     * because equals is called on it.
     */
    public static void reportPromptResult(Context context, String rpkPackage, String rpkName, String componentType, String type, String windowType) {
        String eventId = "";
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", rpkPackage);
        params.put("rpk_name", rpkName);
        params.put("component_type", componentType);

        if (type.equals("1")) {
            eventId = "00670|022";
        } else if (type.equals("2")) {
            eventId = "00671|022";
        } else if (type.equals("3")) {
            eventId = "00672|022";
        } else if (type.equals("4")) {
            eventId = "00673|022";
        } else if (type.equals("5")) {
            if (!TextUtils.isEmpty(windowType)) {
                params.put("prompt_window", windowType);
            }
            eventId = "00674|022";
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        StatisticsReporter.reportEvent(context, eventId, params, true);
    }
}
