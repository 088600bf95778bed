/*
 * Keeps one launch's first-screen state in plain fields. These are the package, the source type,
 * the precreate flag and its source, plus a string map of raw timing and size entries. putValues
 * feeds the map and getValue reads single fields back. getValues derives durations as differences
 * of paired millisecond timestamps, with "end − start". Timestamps the class records itself use
 * the wall clock. Nothing is synchronized, and no method clears state, so each launch needs a
 * fresh instance.
 */
package com.vivo.hybrid.main.adapter;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.statistics.ScreenStatisticsProvider;

import com.vivo.hybrid.log.Logger;

/**
 * Collects first-screen timing values for one launch, then turns them into report params in getValues();
 * updates stop once creation is marked finished.
 */
public class FsScreenStatisticsProvider implements ScreenStatisticsProvider {

    private String packageName;
    /**
     * Raw entries as received, plus the dom and js-call counters and timestamps computed in
     * putValues. All values are kept as strings and parsed back in getValues.
     */
    private Map<String, String> paramsMap = new HashMap<>();
    private boolean createFinished = false; // 启动首页第一页后就不更新了
    private String sourceType = "unknow";
    /**
     * Holds "1" once a precreate notice arrives, otherwise "0". getValues compares it as a string.
     */
    private String precreate = "0";
    private String sourcePkg;
    private String precreateSourceType;
    /**
     * Returned by getValue() until getValues() has seen a night mode value.
     */
    private String rpkNightMode = "-255";

    @Override
    public String getValue(String key) {
        // Any key not listed here yields "" and never null.
        if ("sourceType".equals(key)) {
            return sourceType;
        } else if ("isPrecreate".equals(key)) {
            return precreate;
        } else if ("pkg".equals(key)) {
            return packageName;
        } else if ("params_fs_rpk_night_mode".equals(key)) {
            return rpkNightMode;
        }
        return "";
    }

    @Override
    public void putValues(Map<String, String> values) {
        try {
            // A null or empty map is dropped before the finish flag is checked.
            if (values == null || values.isEmpty()) {
                return;
            }
            // The map carrying the finish key is itself not stored. Every later call, this one
            // included, returns at the next check.
            if (values.containsKey("param_fs_create_finished")) {
                createFinished = true;
            }
            if (createFinished) {
                // 启动首页第一页后就不更新了
                return;
            }
            // The pkg and sourceType notices return early, so other keys sent in the same map are
            // neither handled nor stored. pkg wins if both are present.
            if (values.containsKey("pkg")) {
                packageName = values.get("pkg");
                return;
            } else if (values.containsKey("sourceType")) {
                sourceType = values.get("sourceType");
                return;
            }
            // 预创建
            if (values.containsKey("aliveserviceSetPrecreate")) {
                // Source values are null when the map lacks them; getValues() then reports the string
                // "null".
                precreate = "1";
                sourcePkg = values.get("source_pkg");
                precreateSourceType = values.get("source_type");
                return;
            }
            // dom耗时开始
            if (values.containsKey("param_fs_arrived_dom")) {
                // Only the first dom arrival sets the start, so dom_parse_time spans from the
                // first arrival to the last add.
                if (!paramsMap.containsKey("param_fs_dom_start")) {
                    paramsMap.put("param_fs_dom_start", String.valueOf(System.currentTimeMillis()));
                }
            }

            // dom add 次数统计
            if (values.containsKey("param_fs_add_dom")) {
                // 每次add 进行累加
                if (paramsMap.containsKey("param_fs_dom_count")) {
                    // Counts are stored as strings. A non-numeric value, for example one sent in
                    // under "param_fs_dom_count" and later copied by putAll, makes parseInt throw.
                    // The catch then skips the rest of that call, including putAll.
                    int count = Integer.parseInt(paramsMap.get("param_fs_dom_count"));
                    ++count;
                    paramsMap.put("param_fs_dom_count", String.valueOf(count));
                } else {
                    paramsMap.put("param_fs_dom_count", String.valueOf(1));
                }
                // dom耗时结束
                paramsMap.put("param_fs_dom_end", String.valueOf(System.currentTimeMillis()));
            }
            // A map may carry dom and js-call keys together, and each block below runs on its own.
            if (values.containsKey("param_fs_js_call")) {
                // jsCall次数统计
                if (paramsMap.containsKey("param_fs_jscall_count")) {
                    int count = Integer.parseInt(paramsMap.get("param_fs_jscall_count"));
                    ++count;
                    paramsMap.put("param_fs_jscall_count", String.valueOf(count));
                } else {
                    paramsMap.put("param_fs_jscall_count", String.valueOf(1));
                }

                // The first js call sets both the start and end stamps. Later calls move the end
                // only while no dom arrival is recorded. Example: calls at 100, 150, dom arrives
                // at 180, call at 200; start 100, end 150, js_call_time 50.
                if (!paramsMap.containsKey("param_fs_jscall_start")) {
                    paramsMap.put("param_fs_jscall_start", String.valueOf(System.currentTimeMillis()));
                }
                // js耗时，取第一个减去非add dom的最后一个
                if (!paramsMap.containsKey("param_fs_jscall_end")) {
                    // 初始赋值
                    paramsMap.put("param_fs_jscall_end", String.valueOf(System.currentTimeMillis()));
                } else if (!paramsMap.containsKey("param_fs_dom_start")) {
                    // dom添加前一直认为最后一个js call结束的时间
                    paramsMap.put("param_fs_jscall_end", String.valueOf(System.currentTimeMillis()));
                }
            }

            // Copies every incoming key, marker keys included, so any derived key sent by the
            // caller overwrites the value computed above.
            paramsMap.putAll(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getValues(String pkg) {
        // Builds a new map on each call. A key appears only when all the raw entries it needs are
        // present.
        Map<String, String> params = new HashMap<>();
        try {
            // Uses the argument, not the stored packageName.
            params.put("pkg", pkg);
            // Example: create_page_start 1000 and create_page_end 1250 give create_page_time
            // "250".
            if (paramsMap.containsKey("param_fs_create_page_start") && paramsMap.containsKey("param_fs_create_page_end")) {
                long start = Long.parseLong(paramsMap.get("param_fs_create_page_start"));
                long end = Long.parseLong(paramsMap.get("param_fs_create_page_end"));
                params.put("create_page_time", String.valueOf(end - start));
            }
            if (paramsMap.containsKey("param_fs_page_size")) {
                params.put("page_js_size", paramsMap.get("param_fs_page_size"));
            }
            // Example: first dom arrival at 2000 and last add at 2600 give dom_parse_time "600".
            if (paramsMap.containsKey("param_fs_dom_start") && paramsMap.containsKey("param_fs_dom_end")) {
                long start = Long.parseLong(paramsMap.get("param_fs_dom_end"));
                long end = Long.parseLong(paramsMap.get("param_fs_dom_start"));
                params.put("dom_parse_time", String.valueOf(start - end));
            }
            if (paramsMap.containsKey("param_fs_dom_count")) {
                params.put("fs_dom_count", paramsMap.get("param_fs_dom_count"));
            }
            if (paramsMap.containsKey("param_fs_create_app_start") && paramsMap.containsKey("param_fs_create_app_end")) {
                long start = Long.parseLong(paramsMap.get("param_fs_create_app_end"));
                long end = Long.parseLong(paramsMap.get("param_fs_create_app_start"));
                params.put("create_app_time", String.valueOf(start - end));
            }
            if (paramsMap.containsKey("param_fs_app_size")) {
                params.put("app_js_size", paramsMap.get("param_fs_app_size"));
            }
            if (paramsMap.containsKey("param_fs_jscall_count")) {
                params.put("fs_jscall_count", paramsMap.get("param_fs_jscall_count"));
            }
            if (paramsMap.containsKey("param_fs_jscall_start") && paramsMap.containsKey("param_fs_jscall_end")) {
                long start = Long.parseLong(paramsMap.get("param_fs_jscall_end"));
                long end = Long.parseLong(paramsMap.get("param_fs_jscall_start"));
                params.put("js_call_time", String.valueOf(start - end));
            }
            if (paramsMap.containsKey("param_fs_app_name")) {
                params.put("app_name", paramsMap.get("param_fs_app_name"));
            }
            if (paramsMap.containsKey("param_fs_page_is_entry")) {
                params.put("is_entry", paramsMap.get("param_fs_page_is_entry"));
            }
            if (paramsMap.containsKey("param_fs_page_name")) {
                params.put("page_name", paramsMap.get("param_fs_page_name"));
            }
            // The ad block time nests inside this check, so it is reported only when both
            // resource-load stamps also exist.
            if (paramsMap.containsKey("param_fs_load_res_start") && paramsMap.containsKey("param_fs_load_res_end")) {
                long start = Long.parseLong(paramsMap.get("param_fs_load_res_start"));
                long end = Long.parseLong(paramsMap.get("param_fs_load_res_end"));
                params.put("read_res", String.valueOf(end - start));
                // 只有 param_fs_load_res_start 和 param_fs_load_res_end 都存在， 才取广告屏蔽插件的时间；
                if (paramsMap.containsKey("param_fs_ad_block_start")
                        && paramsMap.containsKey("param_fs_ad_block_end")) {
                    start = Long.parseLong(paramsMap.get("param_fs_ad_block_start"));
                    end = Long.parseLong(paramsMap.get("param_fs_ad_block_end"));
                    params.put("ad_block_time", String.valueOf(end - start));
                }
            }
            // process_created is first set to the raw SDK start stamp. The precreate check below
            // may replace it.
            if (paramsMap.containsKey("param_fs_sdk_start") && paramsMap.containsKey("param_fs_sdk_end")) {
                long start = Long.parseLong(paramsMap.get("param_fs_sdk_end"));
                long end = Long.parseLong(paramsMap.get("param_fs_sdk_start"));
                params.put("app_sdk_init", String.valueOf(start - end));
                params.put("process_created", String.valueOf(paramsMap.get("param_fs_sdk_start")));
            }
            // 从createApp结束到createPage开始的耗时
            if (paramsMap.containsKey("param_fs_create_app_end") && paramsMap.containsKey("param_fs_create_page_start")) {
                long start = Long.parseLong(paramsMap.get("param_fs_create_page_start"));
                long end = Long.parseLong(paramsMap.get("param_fs_create_app_end"));
                params.put("create_app_end_to_page_start", String.valueOf(start - end));
            }
            // 从createPage结束点到添加第一个dom的耗时
            if (paramsMap.containsKey("param_fs_create_page_end") && paramsMap.containsKey("param_fs_dom_start")) {
                long start = Long.parseLong(paramsMap.get("param_fs_dom_start"));
                long end = Long.parseLong(paramsMap.get("param_fs_create_page_end"));
                params.put("create_page_end_to_first_dom", String.valueOf(start - end));
            }
            // 从最后一个dom添加结束到首屏结束的耗时
            if (paramsMap.containsKey("param_fs_dom_end") && paramsMap.containsKey("param_fs_dom_start")) {
                // Measured up to the moment getValues() runs, so a later call reports a larger value.
                long current = System.currentTimeMillis();
                long start = Long.parseLong(paramsMap.get("param_fs_dom_end"));
                params.put("last_dom_to_render_end", String.valueOf(current - start));
            }
            // 预创建时，process_created使用load_res_start
            if ("1".equals(precreate) && paramsMap.containsKey("param_fs_load_res_start")) {
                // When precreated, the resource-load start replaces the SDK start as
                // process_created.
                params.put("process_created", paramsMap.get("param_fs_load_res_start"));
            }
            // Always present, as "0" or "1". The two source fields follow only for "1".
            params.put("is_precreate", precreate);
            if ("1".equals(precreate)) {
                params.put("precreate_source", sourcePkg + "");
                params.put("precreate_source_type", precreateSourceType + "");
            }
            // The three size fields are added together or not at all.
            if (paramsMap.containsKey("param_app_file_size") && paramsMap.containsKey("param_app_data_size") && paramsMap.containsKey("param_app_cache_size")) {
                params.put("app_file_size", paramsMap.get("param_app_file_size") + "");
                params.put("app_data_size", paramsMap.get("param_app_data_size") + "");
                params.put("app_cache_size", paramsMap.get("param_app_cache_size") + "");
            }
            if (paramsMap.containsKey("params_fs_rpk_night_mode")) {
                // Cached so that getValue("params_fs_rpk_night_mode") returns this value after getValues() has
                // run.
                rpkNightMode = paramsMap.get("params_fs_rpk_night_mode");
                params.put("rpk_night_mode", rpkNightMode);
            }
            if (paramsMap.containsKey("params_fs_system_night_mode")) {
                params.put("system_night_mode", paramsMap.get("params_fs_system_night_mode"));
            }
            if (paramsMap.containsKey("params_fs_used_gray_mode")) {
                params.put("used_gray_mode", paramsMap.get("params_fs_used_gray_mode"));
            }
            if (paramsMap.containsKey("param_fs_js_preload_hit")) {
                params.put("js_preload_hit", paramsMap.get("param_fs_js_preload_hit"));
            }
            // The start stamp alone marks a splash ad. A missing load result or load time is
            // reported as "timeout".
            if (paramsMap.containsKey("param_fs_ad_load_start")) {
                params.put("is_splash_ad", String.valueOf(true));
                String adLoadResult = paramsMap.get("param_fs_ad_load_result");
                params.put("ad_load_result", adLoadResult == null ? "timeout" : adLoadResult);
                String adLoadTime = paramsMap.get("param_fs_ad_load_time");
                params.put("ad_load_time", adLoadTime == null ? "timeout" : adLoadTime);
                String adShowTime = paramsMap.get("param_fs_ad_show_time");
                String adShowStart = paramsMap.get("param_fs_ad_show_start");
                String adShowTimeMsg = "";
                if (adShowTime == null) { // 广告展示时长缺失，若已开始展示则取到当前的时长
                    // Example: show start 5000 and now 5800 give ad_show_time "800" and a note in
                    // ad_msg. A missing or non-positive start gives "0" with an empty message.
                    if (adShowStart != null && Long.parseLong(adShowStart) > 0) {
                        adShowTime = String.valueOf(System.currentTimeMillis() - Long.parseLong(adShowStart));
                        adShowTimeMsg += "adShowingWhenCreateFinish";
                    } else { // 广告没有开始展示
                        adShowTime = String.valueOf(0);
                    }
                }
                params.put("ad_show_time", adShowTime);
                // Time from the end of the ad display to this call.
                if (paramsMap.containsKey("param_fs_ad_show_end")) {
                    params.put("ad_show_end_to_page_finish", String.valueOf(System.currentTimeMillis() - Long.parseLong(paramsMap.get("param_fs_ad_show_end"))));
                }
                params.put("ad_msg", adShowTimeMsg);
            } else {
                params.put("is_splash_ad", String.valueOf(false));
            }
        } catch (Exception e) {
            // A parse failure stops at the failing field. Fields added before it are still
            // returned, along with pkg.
            Logger.warn("FsScreenStatistics", "toParams fail: ", e);
        }

        return params;
    }
}
