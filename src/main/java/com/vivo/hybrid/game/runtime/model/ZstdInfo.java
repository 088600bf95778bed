/*
 * Picks the zstd compression entry for a game's main rpk from a JSON array of compression entries,
 * and copies its algorithm, ratio, compressed URL, md5, size and source URL into public fields.
 * getZstdInfo is the only way it is built here; it returns null when nothing matches.
 */
package com.vivo.hybrid.game.runtime.model;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZstdInfo {
    private static final String TAG = "ZstdInfo";
    public static final String KEY_ZSTD = "zstd";
    public static final String KEY_ZSTD_ALGORITHM = "algorithm";
    public static final String KEY_ZSTD_COMPRESSRATIO = "compressRatio";
    public static final String KEY_ZSTD_COMPRESSURL = "compressUrl";
    public static final String KEY_ZSTD_MD5 = "md5";
    public static final String KEY_ZSTD_SIZE = "size";
    public static final String KEY_ZSTD_COMPRESSEDRPKURL = "compressedRpkUrl";

    public String algorithm;
    public double compressRatio;
    public String compressUrl;
    public String md5;
    public int size;
    public String compressedRpkUrl;


    /**
     * Scans the array in order and keeps the first entry whose algorithm contains "zstd" and whose
     * compressedRpkUrl equals gameMainRpkUrl. For example, with two zstd entries where the second
     * names the main URL, the second is returned. Empty input, no match or any exception (bad
     * JSON, a non-object element) gives null. gameRpkUrlType only appears in the log.
     */
    public static ZstdInfo getZstdInfo(String rpkCompressInfo, int gameRpkUrlType, String gameMainRpkUrl) {
        ZstdInfo zstdInfo = null;
        if(!TextUtils.isEmpty(rpkCompressInfo)){
            try {
                JSONArray jsonArray = new JSONArray(rpkCompressInfo);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String algorithm = jsonObject.optString(KEY_ZSTD_ALGORITHM);
                        String compressedRpkUrl = jsonObject.optString(KEY_ZSTD_COMPRESSEDRPKURL);
                        // Only a zstd entry compressing the main rpk url applies
                        if (!TextUtils.isEmpty(algorithm) &&
                                algorithm.contains(KEY_ZSTD) &&
                                !TextUtils.isEmpty(compressedRpkUrl) &&
                                !TextUtils.isEmpty(gameMainRpkUrl) &&
                                TextUtils.equals(compressedRpkUrl, gameMainRpkUrl)) {
                            zstdInfo = new ZstdInfo();
                            zstdInfo.algorithm = jsonObject.optString(KEY_ZSTD_ALGORITHM);
                            // A missing ratio gives NaN from optDouble, and a missing size gives 0
                            // from optInt; the other fields become empty strings.
                            zstdInfo.compressRatio = jsonObject.optDouble(KEY_ZSTD_COMPRESSRATIO);
                            zstdInfo.compressUrl = jsonObject.optString(KEY_ZSTD_COMPRESSURL);
                            zstdInfo.md5 = jsonObject.optString(KEY_ZSTD_MD5);
                            zstdInfo.size = jsonObject.optInt(KEY_ZSTD_SIZE);
                            zstdInfo.compressedRpkUrl = jsonObject.optString(KEY_ZSTD_COMPRESSEDRPKURL);
                            // Stops at the first match, so later matching entries are ignored.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "getZstdInfo failed", e);
            }
        }
        // Logged on every call, including failures, with the chosen compress URL or "null".
        LogUtils.logInfo(TAG, "rpkCompressInfo is " + (TextUtils.isEmpty(rpkCompressInfo) ? "null" : "not null") +
                "compressUrl is " + (zstdInfo == null ? "null" : zstdInfo.compressUrl) +
                "gameRpkType is " + String.valueOf(gameRpkUrlType) +
                "gameMainRpkUrl is " + (TextUtils.isEmpty(gameMainRpkUrl) ? "null" : gameMainRpkUrl));
        return zstdInfo;
    }
}
