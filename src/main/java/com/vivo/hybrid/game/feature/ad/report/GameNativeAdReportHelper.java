/*
 * Sends native-ad analytics events for four stages: request, load success, exposure and click.
 * Each stage is one GameReportHelper.reportSingle call with its own fixed event id. Every method
 * reads the current activity, app id and start source from the GameRuntime singleton, and sends
 * nothing when the activity is null or the app id is empty. All four build the same base
 * parameters (package, source package and type when a start source exists, posId, is_portrait,
 * adType), and each later stage adds its own keys on top.
 */
package com.vivo.hybrid.game.feature.ad.report;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import java.util.HashMap;
import java.util.Map;

public class GameNativeAdReportHelper {

    /**
     * Keys of the parameter map. Values from callers are stored as given, and a null value becomes
     * a null entry because HashMap allows it.
     */
    public static final String PARAM_POS_ID = "posId";
    public static final String PARAM_MATERIAL_MODE = "materialMode";
    public static final String PARAM_AD_LIST = "adList";

    public static final String PARAM_FORMTYPE = "formtype";
    public static final String PARAM_ALTER_ADTYPE = "alter_adtype";
    public static final String PARAM_AD_ID = "adId";
    public static final String PARAM_STYLE = "style";
    public static final String PARAM_CLICK_POSITION = "click_position";

    /**
     * The value under this key is KEY_LAND ("0") when the runtime reports landscape and
     * KEY_PORTRAIT ("1") otherwise.
     */
    public static final String PARAM_IS_PORTRAIT = "is_portrait";

    public static final String KEY_LAND = "0";
    public static final String KEY_PORTRAIT = "1";

    /**
     * Values meant for the click_position parameter of reportAdClick; that method passes whatever
     * string it gets without checking it.
     */
    public static final String KEY_CLOSE_POSITION = "0";
    public static final String KEY_MATERIAL_POSITION = "1";
    public static final String KEY_BUTTON_POSITION = "2";

    /**
     * Reports an ad request with package, the optional source fields, posId, is_portrait and
     * adType: six entries with a start source, four without.
     */
    public static void reportRequest(String adType, String posId) {
        Activity activity = GameRuntime.getInstance().getActivity();
        String pkgName = GameRuntime.getInstance().getAppId();
        Source source = GameRuntime.getInstance().getStartSource();
        // The activity is handed to reportSingle and the app id fills package, so if either is
        // missing the event is dropped without any error.
        if (activity != null && !TextUtils.isEmpty(pkgName)) {
            Map<String, String> whiteParams = new HashMap<>();
            whiteParams.put("package", pkgName);
            // Source fields are added only when the runtime has a start source.
            if (source != null) {
                whiteParams.put("source_pkg", source.getPackageName());
                whiteParams.put("source_type", source.getType());
            }
            whiteParams.put(PARAM_POS_ID, posId);
            // Orientation is read when the event is sent, so an event sent after a rotation
            // carries the new orientation.
            whiteParams.put(PARAM_IS_PORTRAIT, GameRuntime.getInstance().isLand() ? KEY_LAND : KEY_PORTRAIT);
            whiteParams.put("adType", adType);
            // Each of the four methods uses a different event id; the trailing false flag is the
            // same in all of them.
            GameReportHelper.reportSingle(activity, "00282|068", whiteParams, false);
        }
    }

    /**
     * Reports a successful load: the request fields plus materialMode and adList, both stored as
     * the caller's strings without parsing.
     */
    public static void reportLoadSuccess(String adType, String posId, String materialMode, String adList) {
        Activity activity = GameRuntime.getInstance().getActivity();
        String pkgName = GameRuntime.getInstance().getAppId();
        Source source = GameRuntime.getInstance().getStartSource();
        if (activity != null && !TextUtils.isEmpty(pkgName)) {
            Map<String, String> whiteParams = new HashMap<>();
            whiteParams.put("package", pkgName);
            if (source != null) {
                whiteParams.put("source_pkg", source.getPackageName());
                whiteParams.put("source_type", source.getType());
            }
            whiteParams.put(PARAM_POS_ID, posId);
            whiteParams.put(PARAM_IS_PORTRAIT, GameRuntime.getInstance().isLand() ? KEY_LAND : KEY_PORTRAIT);
            whiteParams.put("adType", adType);
            whiteParams.put(PARAM_MATERIAL_MODE, materialMode);
            whiteParams.put(PARAM_AD_LIST, adList);
            GameReportHelper.reportSingle(activity, "00283|068", whiteParams, false);
        }
    }

    /**
     * Reports an exposure: the request fields, materialMode, then formtype, alter_adtype, adId and
     * style, giving eleven entries when a start source exists.
     */
    public static void reportAdExposure(String adType, String posId, String materialMode, String formType, String alterAdtype, String adId, String style) {
        Activity activity = GameRuntime.getInstance().getActivity();
        String pkgName = GameRuntime.getInstance().getAppId();
        Source source = GameRuntime.getInstance().getStartSource();
        if (activity != null && !TextUtils.isEmpty(pkgName)) {
            Map<String, String> whiteParams = new HashMap<>();
            whiteParams.put("package", pkgName);
            if (source != null) {
                whiteParams.put("source_pkg", source.getPackageName());
                whiteParams.put("source_type", source.getType());
            }
            whiteParams.put(PARAM_POS_ID, posId);
            whiteParams.put(PARAM_IS_PORTRAIT, GameRuntime.getInstance().isLand() ? KEY_LAND : KEY_PORTRAIT);

            whiteParams.put("adType", adType);
            whiteParams.put(PARAM_MATERIAL_MODE, materialMode);

            whiteParams.put(PARAM_FORMTYPE, formType);
            whiteParams.put(PARAM_ALTER_ADTYPE, alterAdtype);
            whiteParams.put(PARAM_AD_ID, adId);
            whiteParams.put(PARAM_STYLE, style);

            GameReportHelper.reportSingle(activity, "00285|068", whiteParams, false);
        }
    }

    /**
     * Reports a click with every exposure field plus click_position, which is meant to be one of
     * the KEY_*_POSITION values; that makes twelve entries with a start source.
     */
    public static void reportAdClick(String adType, String posId, String materialMode, String formType, String alterAdtype, String adId, String style, String clickPosition) {
        Activity activity = GameRuntime.getInstance().getActivity();
        String pkgName = GameRuntime.getInstance().getAppId();
        Source source = GameRuntime.getInstance().getStartSource();
        if (activity != null && !TextUtils.isEmpty(pkgName)) {
            Map<String, String> whiteParams = new HashMap<>();
            whiteParams.put("package", pkgName);
            if (source != null) {
                whiteParams.put("source_pkg", source.getPackageName());
                whiteParams.put("source_type", source.getType());
            }
            whiteParams.put(PARAM_POS_ID, posId);
            whiteParams.put(PARAM_IS_PORTRAIT, GameRuntime.getInstance().isLand() ? KEY_LAND : KEY_PORTRAIT);

            whiteParams.put("adType", adType);
            whiteParams.put(PARAM_MATERIAL_MODE, materialMode);

            whiteParams.put(PARAM_FORMTYPE, formType);
            whiteParams.put(PARAM_ALTER_ADTYPE, alterAdtype);
            whiteParams.put(PARAM_AD_ID, adId);
            whiteParams.put(PARAM_STYLE, style);
            whiteParams.put(PARAM_CLICK_POSITION, clickPosition);

            GameReportHelper.reportSingle(activity, "00284|068", whiteParams, false);
        }
    }
}
