/*
 * Gathers first-screen statistics for one app launch in a string map. putParams records the
 * package, source type and precreate flags from marker keys, counts DOM additions and JS calls
 * with their first and last timestamps, and merges every other incoming entry until a
 * create-finished marker freezes the store. getParams turns start and end timestamp pairs into
 * durations and copies counts and sizes. clear resets everything for the next launch except the
 * SDK init pair, and the runtime's statistics interface reaches the same logic through thin
 * delegating methods.
 */
package org.dornetor.vivo.main.provider;

import java.util.HashMap;
import java.util.Map;

import org.dornetor.statistics.ParamsStore;

/**
 * 性能耗时统计实现类
 */
public class PerformanceStats implements ParamsStore, org.brivirel.statistics.ScreenStatisticsProvider {

    /**
     * Once true, every later putParams call is ignored until clear resets it.
     */
    private boolean createFinished = false;

    /**
     * Values are epoch millisecond timestamps, counts or sizes held as strings; getParams parses
     * the timestamps as longs.
     */
    private Map<String, String> timings = new HashMap<>();

    private String packageName;

    private String sourceType = "unknow";

    private String sourcePackage;

    private String isPrecreate = "0";

    private String precreateSourceType;

    @Override
    public void clear() {
        // The SDK start and end pair is carried over only when both are present; a lone one is
        // dropped with the rest.
        Map<String, String> paramsClone = new HashMap<>();
        if (timings.containsKey("param_fs_sdk_start") && timings.containsKey("param_fs_sdk_end")) {
            paramsClone.put("param_fs_sdk_start", timings.get("param_fs_sdk_start"));
            paramsClone.put("param_fs_sdk_end", timings.get("param_fs_sdk_end"));
        }
        createFinished = false;
        timings.clear();
        packageName = null;
        sourceType = "unknow";
        isPrecreate = "0";
        sourcePackage = null;
        precreateSourceType = null;
        timings.putAll(paramsClone);
    }

    @Override
    public String getParam(String key) {
        // Answers only these three keys; any other key gets an empty string. pkg can return null
        // before a package was recorded.
        if ("sourceType".equals(key)) {
            return this.sourceType;
        } else if ("isPrecreate".equals(key)) {
            return this.isPrecreate;
        } else if ("pkg".equals(key)) {
            return this.packageName;
        }
        return "";
    }

    @Override
    public void putParams(Map<String, String> params) {
        try {
            if (params != null && !params.isEmpty()) {
                // The map carrying the create-finished marker is itself dropped, since the flag is
                // set before the check below returns.
                if (params.containsKey("param_fs_create_finished") && !this.createFinished) {
                    this.createFinished = true;
                }
                if (this.createFinished) {
                    // 当快应用创建完成后不再统计快应用运行期的信息
                    return;
                }
                // These marker maps end the call, so their other entries are not merged, and only
                // the first matching marker in a map takes effect. A map with both pkg and
                // sourceType sets only the package.
                if (params.containsKey("pkg")) {
                    this.packageName = params.get("pkg");
                    return;
                }
                if (params.containsKey("sourceType")) {
                    this.sourceType = params.get("sourceType");
                    return;
                }
                if (params.containsKey("aliveserviceSetPrecreate")) {
                    this.isPrecreate = "1";
                    // Both can be null when the marker map lacks them; getParams then reports them
                    // as the text null.
                    this.sourcePackage = params.get("source_pkg");
                    this.precreateSourceType = params.get("source_type");
                    return;
                }
                // The DOM start is taken only at the first arrived-DOM marker.
                if (params.containsKey("param_fs_arrived_dom") && !this.timings.containsKey("param_fs_dom_start")) {
                    timings.put("param_fs_dom_start", String.valueOf(System.currentTimeMillis()));
                }
                if (params.containsKey("param_fs_add_dom")) {
                    // The count is kept as a string and incremented by parsing, so "2" becomes
                    // "3". The DOM end is refreshed on every addition and ends as the time of the
                    // last one.
                    if (timings.containsKey("param_fs_dom_count")) {
                        int count = Integer.parseInt(timings.get("param_fs_dom_count"));
                        timings.put("param_fs_dom_count", String.valueOf(count + 1));
                    } else {
                        timings.put("param_fs_dom_count", String.valueOf(1));
                    }
                    timings.put("param_fs_dom_end", String.valueOf(System.currentTimeMillis()));
                }
                if (params.containsKey("param_fs_js_call")) {
                    if (timings.containsKey("param_fs_jscall_count")) {
                        int count = Integer.parseInt(timings.get("param_fs_jscall_count"));
                        timings.put("param_fs_jscall_count", String.valueOf(count + 1));
                    } else {
                        timings.put("param_fs_jscall_count", String.valueOf(1));
                    }
                    if (!timings.containsKey("param_fs_jscall_start")) {
                        timings.put("param_fs_jscall_start", String.valueOf(System.currentTimeMillis()));
                    }
                    // The JS call end moves forward only until a DOM start exists. Calls at 100,
                    // 150 and 200 ms, with the DOM arriving at 180 ms, leave start 100 and end
                    // 150, so js_call_time is 50.
                    if (!timings.containsKey("param_fs_jscall_end")) {
                        timings.put("param_fs_jscall_end", String.valueOf(System.currentTimeMillis()));
                    } else if (!timings.containsKey("param_fs_dom_start")) {
                        timings.put("param_fs_jscall_end", String.valueOf(System.currentTimeMillis()));
                    }
                }
                // Incoming entries are merged after the counters, so a caller key with the same
                // name, such as param_fs_dom_count, replaces the computed value.
                this.timings.putAll(params);
            }
        } catch (Exception e) {
            // A count that fails to parse ends the call here; entries already written in this call
            // stay.
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getParams(String pkgName) {
        // pkg is always present; the other keys appear only when their inputs exist and parse.
        Map<String, String> calculatedParams = new HashMap<String, String>();
        try {
            calculatedParams.put("pkg", pkgName);
            if (timings.containsKey("param_fs_create_page_start") && timings.containsKey("param_fs_create_page_end")) {
                // A page start of "1000" and end of "1250" give create_page_time "250".
                long createPageTime = Long.parseLong(timings.get("param_fs_create_page_end")) - Long.parseLong(timings.get("param_fs_create_page_start"));
                calculatedParams.put("create_page_time", String.valueOf(createPageTime));
            }
            if (timings.containsKey("param_fs_page_size")) {
                calculatedParams.put("page_js_size", timings.get("param_fs_page_size"));
            }
            if (timings.containsKey("param_fs_dom_start") && timings.containsKey("param_fs_dom_end")) {
                long domParseTime = Long.parseLong(timings.get("param_fs_dom_end")) - Long.parseLong(timings.get("param_fs_dom_start"));
                calculatedParams.put("dom_parse_time", String.valueOf(domParseTime));
            }
            if (timings.containsKey("param_fs_dom_count")) {
                calculatedParams.put("fs_dom_count", timings.get("param_fs_dom_count"));
            }
            if (timings.containsKey("param_fs_create_app_start") && timings.containsKey("param_fs_create_app_end")) {
                long createAppTime = Long.parseLong(timings.get("param_fs_create_app_end")) - Long.parseLong(timings.get("param_fs_create_app_start"));
                calculatedParams.put("create_app_time", String.valueOf(createAppTime));
            }
            if (timings.containsKey("param_fs_app_size")) {
                calculatedParams.put("app_js_size", timings.get("param_fs_app_size"));
            }
            if (timings.containsKey("param_fs_jscall_count")) {
                calculatedParams.put("fs_jscall_count", timings.get("param_fs_jscall_count"));
            }
            if (timings.containsKey("param_fs_jscall_start") && timings.containsKey("param_fs_jscall_end")) {
                long jsCallTime = Long.parseLong(timings.get("param_fs_jscall_end")) - Long.parseLong(timings.get("param_fs_jscall_start"));
                calculatedParams.put("js_call_time", String.valueOf(jsCallTime));
            }
            if (timings.containsKey("param_fs_app_name")) {
                calculatedParams.put("app_name", "" + timings.get("param_fs_app_name"));
            }
            if (timings.containsKey("param_fs_page_is_entry")) {
                calculatedParams.put("is_entry", timings.get("param_fs_page_is_entry"));
            }
            if (timings.containsKey("param_fs_page_name")) {
                calculatedParams.put("page_name", timings.get("param_fs_page_name"));
            }
            // 读取资源的时长
            if (timings.containsKey("param_fs_load_res_start") && timings.containsKey("param_fs_load_res_end")) {
                long readRes = Long.parseLong(timings.get("param_fs_load_res_end")) - Long.parseLong(timings.get("param_fs_load_res_start"));
                calculatedParams.put("read_res", String.valueOf(readRes));
            }
            // 初始化SDK时长
            if (timings.containsKey("param_fs_sdk_start") && timings.containsKey("param_fs_sdk_end")) {
                long appSdkInit = Long.parseLong(timings.get("param_fs_sdk_end")) - Long.parseLong(timings.get("param_fs_sdk_start"));
                calculatedParams.put("app_sdk_init", String.valueOf(appSdkInit));
            }

            if (timings.containsKey("param_fs_load_res_start")) {
                // process_created is the raw resource-load start timestamp; the precreate branch
                // below writes the same value again.
                calculatedParams.put("process_created", String.valueOf(timings.get("param_fs_load_res_start")));
            }
            // pageStart - appEnd
            if (timings.containsKey("param_fs_create_app_end") && timings.containsKey("param_fs_create_page_start")) {
                long readRes = Long.parseLong(timings.get("param_fs_create_page_start")) - Long.parseLong(timings.get("param_fs_create_app_end"));
                calculatedParams.put("create_app_end_to_page_start", String.valueOf(readRes));
            }
            // firstDom - pageEnd
            if (timings.containsKey("param_fs_create_page_end") && timings.containsKey("param_fs_dom_start")) {
                long readRes = Long.parseLong(timings.get("param_fs_dom_start")) - Long.parseLong(timings.get("param_fs_create_page_end"));
                calculatedParams.put("create_page_end_to_first_dom", String.valueOf(readRes));
            }
            // now - lastDom
            if (timings.containsKey("param_fs_dom_end") && timings.containsKey("param_fs_dom_start")) {
                // Measured from the last DOM addition to the moment getParams runs, so the value
                // depends on when the statistics are read.
                long readRes = System.currentTimeMillis() - Long.parseLong(timings.get("param_fs_dom_end"));
                calculatedParams.put("last_dom_to_render_end", String.valueOf(readRes));
            }
            if ("1".equals(isPrecreate) && timings.containsKey("param_fs_load_res_start")) {
                calculatedParams.put("process_created", timings.get("param_fs_load_res_start"));
            }
            calculatedParams.put("is_precreate", isPrecreate);
            if ("1".equals(isPrecreate)) {
                // Concatenating with an empty string turns a missing source into the text null.
                calculatedParams.put("precreate_source", "" + sourcePackage);
                calculatedParams.put("precreate_source_type", "" + precreateSourceType);
            }

            // The three storage sizes are reported only as a set.
            if (timings.containsKey("param_app_file_size") && timings.containsKey("param_app_data_size")
                    && timings.containsKey("param_app_cache_size")) {
                calculatedParams.put("app_file_size", timings.get("param_app_file_size") + "");
                calculatedParams.put("app_data_size", timings.get("param_app_data_size") + "");
                calculatedParams.put("app_cache_size", timings.get("param_app_cache_size") + "");
            }
        } catch (Exception e) {
            // A malformed timestamp stops the derivation, but the keys added before it are still
            // returned.
            e.printStackTrace();
        }
        return calculatedParams;
    }

    /** The runtime's first-screen statistics ask the same store under its own names. */
    @Override
    public void putValues(Map<String, String> values) {
        putParams(values);
    }

    @Override
    public Map<String, String> getValues(String event) {
        // The event argument is used as the package name, so it comes back under pkg.
        return getParams(event);
    }

    @Override
    public String getValue(String key) {
        return getParam(key);
    }
}
