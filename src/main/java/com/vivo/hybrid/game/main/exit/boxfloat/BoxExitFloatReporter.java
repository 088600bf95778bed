/*
 * Builds and sends analytics events for the exit box: one item's exposure, show, back, close, the
 * whole exposed list, and no-play cases. Each event map starts with the game package and, when a
 * start source is given, its package and type. Most also add the nested flag and pop type from the
 * BoxExitFloatManager singleton, so calling them creates that singleton if it does not exist yet.
 * Only reportExposeList builds and sends its event on the executor thread; the others send on the
 * caller's thread.
 */
package com.vivo.hybrid.game.main.exit.boxfloat;

import android.content.Context;

import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxExitFloatReporter {
    /**
     * The position is sent exactly as given, alongside the shown package.
     */
    public static void reportExpose(Context context, String pkgName, Source startSource, String showPkg, int position) {
        Map<String, String> param = new HashMap<>();
        param.put("package", pkgName);
        if (null != startSource) {
            param.put("source_pkg", startSource.getPackageName());
            param.put("source_type", startSource.getType());
        }
        param.put("is_nested", String.valueOf(BoxExitFloatManager.getInstance().isNested()));
        param.put("show_pkg", showPkg);
        param.put("position", String.valueOf(position));
        // pop_type follows the manager's current response count and config, so it is empty when
        // the style is neither 1 nor 2.
        param.put("pop_type", BoxExitFloatManager.getInstance().getPopType());
        GameReportHelper.reportSingle(context, "00270|068", param, true);
    }

    /**
     * Unlike the other box events, the show event carries no nested flag.
     */
    public static void reportShow(Context context, String pkgName, Source startSource) {
        Map<String, String> param = new HashMap<>();
        param.put("package", pkgName);
        if (null != startSource) {
            param.put("source_pkg", startSource.getPackageName());
            param.put("source_type", startSource.getType());
        }
        param.put("pop_type", BoxExitFloatManager.getInstance().getPopType());
        GameReportHelper.reportSingle(context, "00271|068", param, true);
    }

    /**
     * back_type is passed through unchanged, with the nested flag and pop type added.
     */
    public static void reportBack(Context context, String pkgName, Source startSource, String type) {
        Map<String, String> param = new HashMap<>();
        param.put("package", pkgName);
        if (null != startSource) {
            param.put("source_pkg", startSource.getPackageName());
            param.put("source_type", startSource.getType());
        }
        param.put("is_nested", String.valueOf(BoxExitFloatManager.getInstance().isNested()));
        param.put("back_type", type);
        param.put("pop_type", BoxExitFloatManager.getInstance().getPopType());
        GameReportHelper.reportSingle(context, "00272|068", param, true);
    }

    /**
     * close_type is passed through unchanged, with the nested flag and pop type added.
     */
    public static void reportClose(Context context, String pkgName, Source startSource, String type) {
        Map<String, String> param = new HashMap<>();
        param.put("package", pkgName);
        if (null != startSource) {
            param.put("source_pkg", startSource.getPackageName());
            param.put("source_type", startSource.getType());
        }
        param.put("is_nested", String.valueOf(BoxExitFloatManager.getInstance().isNested()));
        param.put("close_type", type);
        param.put("pop_type", BoxExitFloatManager.getInstance().getPopType());
        GameReportHelper.reportSingle(context, "00273|068", param, true);
    }


    /**
     * Runs on the executor, and a null list ends the task before anything is sent.
     */
    public static void reportExposeList(final Context context, final String pkgName, final
    Source source, final List<UnifiedVivoBoxExitFloatResponse> responses) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("package", pkgName);
                if (null != source) {
                    map.put("source_pkg", source.getPackageName());
                    map.put("source_type", source.getType());
                }
                map.put("is_nested", String.valueOf(BoxExitFloatManager.getInstance().isNested()));
                JSONArray gameArray = new JSONArray();
                try {
                    if (responses == null) {
                        return;
                    }
                    // Each entry holds the shown package and its 0-based list index, so three
                    // responses give positions 0, 1 and 2.
                    for (int i = 0; i < responses.size(); i++) {
                        UnifiedVivoBoxExitFloatResponse response = responses.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("show_pkg", response.getPkgName());
                        jsonObject.put("position", i);
                        gameArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("pop_type", BoxExitFloatManager.getInstance().getPopType());
                map.put("game_array", gameArray.toString());
                GameReportHelper.reportSingle(context, "00274|068", map, true);
            }
        });
    }

    /**
     * Both no-play events carry neither pop type nor nested flag, and they pass false as the last
     * report argument where the box events pass true.
     */
    public static void reportNoPlay(Context context, String pkgName, Source startSource, String backType, String cause) {
        Map<String, String> param = new HashMap<>();
        param.put("package", pkgName);
        if (null != startSource) {
            param.put("source_pkg", startSource.getPackageName());
            param.put("source_type", startSource.getType());
        }
        param.put("back_scene", backType);
        param.put("noplay_cause", cause);
        GameReportHelper.reportSingle(context, "00278|068", param, false);
    }

    /**
     * fetchBoxExitFloatAd sends this each time it passes its checks, before the load is queued.
     */
    public static void reportNoPlayClick(Context context, String pkgName, Source startSource) {
        Map<String, String> param = new HashMap<>();
        param.put("package", pkgName);
        if (null != startSource) {
            param.put("source_pkg", startSource.getPackageName());
            param.put("source_type", startSource.getType());
        }
        GameReportHelper.reportSingle(context, "00279|068", param, false);
    }


}
