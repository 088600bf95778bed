/*
 * Gathers SDK helpers: storage paths for downloaded materials, material loading and list
 * reshaping, view id generation, orientation, day counts, bit reads and releasing wrappers held in
 * maps. Every path getter builds on getFilesDirPath, which reads the context held by
 * AppContextHolder, so that context must be set before the paths point into the app's storage.
 * ensureMaterialDirs creates three of these directories. codeFromType and getDurationByCode form a
 * pair: a type turned into a code leads back to the duration of that same type.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.mobilead.AdInfoParser;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AppInfo2;
import com.vivo.ad.model.CategoryItem;
import com.vivo.mobilead.BaseAdWrap;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.unified.base.UnifiedReleasable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdUtils2 {
    /**
     * Counter behind nextId for view ids before API 17; it starts at 1, so the first id handed out
     * is 1.
     */
    private static final AtomicInteger idSequence = new AtomicInteger(1);

    /**
     * Deletes only direct children and ignores each delete result, so it reports true even when
     * files remain. A non-empty subdirectory stays, since File.delete removes only empty
     * directories. False comes only from an exception, such as a null dir.
     */
    public static boolean clearFolder(File dir) {
        try {
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    file.delete();
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error("Utils", "clearFolder error", e);
            return false;
        }
    }

    public static String getActiveButtonFile(String url) {
        // A null or empty url gives "" instead of a path.
        return TextUtils.isEmpty(url) ? "" : getActiveButtonDir() + File.separator + AdInfoParser.getInstance().getFileName(url);
    }

    /**
     * Any failure, such as no context having been set yet, yields "", and the callers' paths then
     * begin with the separator.
     */
    private static String getFilesDirPath() {
        try {
            return AppContextHolder.getAppContext().getFilesDir().getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取创意按钮图片的文件夹
     */

    public static String getActiveButtonDir() {
        return getFilesDirPath() + File.separator + "vivo_ads/activeButton";
    }

    /**
     * 获取广告物料下载到本地的临时路径
     */

    public static String getMaterialsTempDir() {
        return getFilesDirPath() + File.separator + "vivo_ads/materialsTemp";
    }

    /**
     * 锁屏信息的临时目录
     */

    public static String getDjLockInfoDir() {
        return getFilesDirPath() + File.separator + "vivo_ads/djLockInfo";
    }

    /**
     * The key a position type is reported under: the type's number.
     */
    public static String getPositionKey(int positionType) {
        return String.valueOf(positionType);
    }

    public static boolean isGifUrl(String url) {
        return !TextUtils.isEmpty(url) && url.endsWith(".gif");
    }

    public static String getStoredString() {
        String value = PrivacyManager.getInstance().getString();

        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("")) {
                return value;
            }

            if (value.startsWith("")) {
                return "";
            }
        }

        return "";
    }

    /**
     * SDK版本低于17时使用自增的id（在1到0xFFFFFF之间循环），
     * 否则使用View.generateViewId方法来拿id
     */

    public static int generateViewId() {
        // View.generateViewId exists only from API 17, so older devices take ids from nextId.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return nextId();
        }
        return View.generateViewId();
    }

    /**
     * 获取广告物料下载到本地的路径
     */

    public static String getMaterialsDir() {
        return getFilesDirPath() + File.separator + "vivo_ads/materials";
    }

    public static String getMaterialsTempPath() {
        return getFilesDirPath() + File.separator + "vivo_ads/materialsTemp";
    }

    /**
     * Returns "2" for landscape, and "1" for portrait, any other orientation or a missing context.
     */
    public static String getOrientationString() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            return String.valueOf(1);
        }
        return String.valueOf(AppContextHolder.getAppContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
    }

    /**
     * Counts whole days since the time PrivacyManager stored; a stored 0 means it was never
     * updated and counts as expired. Integer division drops the remainder, so 23 hours gives 0 and
     * stays fresh, while 24 hours or more expires.
     */
    public static boolean isCacheExpired() {
        long lastUpdateTime = PrivacyManager.getInstance().getLastUpdateTime();
        if (lastUpdateTime == 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long timeDifference = currentTime - lastUpdateTime;
        return (timeDifference / (60 * 60 * 24 * 1000)) >= 1;
    }

    /**
     * A url ending in .gif, matched case-sensitively, loads raw bytes, and any other url loads a
     * bitmap; only one of the two fields is set here.
     */
    public static ImageLoadResult createMaterialInfo(String iconUrl) {
        ImageLoadResult materialInfo = new ImageLoadResult();
        materialInfo.url = iconUrl;

        if (isGifUrl(iconUrl)) {
            materialInfo.bytes = AdInfoParser.getInstance().getBytes(iconUrl);
        } else {
            materialInfo.bitmap = AdInfoParser.getInstance().getBitmap(iconUrl);
        }

        return materialInfo;
    }

    public static String getMaterialFilePath(String url) {
        return TextUtils.isEmpty(url) ? "" : getMaterialsDir() + File.separator + AdInfoParser.getInstance().getFileName(url);
    }

    /**
     * The key of a material url: the name its downloaded file is kept under, "" for none.
     */
    public static String getUrlKey(String url) {
        return TextUtils.isEmpty(url) ? "" : AdInfoParser.getInstance().getFileName(url);
    }

    /**
     * Maps each code back to a duration type, the reverse of codeFromType: "2" reads type 3,
     * matching codeFromType(3) == "2". Null and unknown codes give -1.
     */
    public static long getDurationByCode(String code) {
        if (code == null) {
            return -1L;
        }

        switch (code) {
            case "1":
                return AdConfigUtil.getDuration(4);
            case "2":
                return AdConfigUtil.getDuration(3);
            case "3":
                return AdConfigUtil.getDuration(2);
            case "4":
                return AdConfigUtil.getDuration(5);
            case "9":
                return AdConfigUtil.getDuration(9);
            default:
                return -1L;
        }
    }

    /**
     * 短文本控制在128长度下
     */

    public static String truncateString(String strValue) {
        // Null or empty strings, and strings of at most 128 chars, pass through unchanged.
        return !TextUtils.isEmpty(strValue) && strValue.length() > 128 ? strValue.substring(0, 127) : strValue;
    }

    public static String getStoredId() {
        String storedOaid = SdkConfig.getInstance().getOaid();
        // Uses the value from getOaid and falls back to the default id when that value is null or
        // empty.
        return !TextUtils.isEmpty(storedOaid) ? storedOaid : SdkConfig.getInstance().getDefaultId();
    }

    /**
     * Retries until compareAndSet succeeds, so two concurrent callers never take the same counter
     * value. It returns the value before the step and wraps after 0xFFFFFF: a counter at 0xFFFFFF
     * hands out 0xFFFFFF and resets to 1, which keeps ids in 1..0xFFFFFF.
     */
    private static int nextId() {
        int retryCount;
        int newValue;
        do {
            retryCount = idSequence.get();
            newValue = retryCount + 1;

            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
        } while (!idSequence.compareAndSet(retryCount, newValue));

        return retryCount;
    }

    /**
     * Reads the number before the first underscore: "123_abc" gives 123, while "abc_1", "_5"
     * (empty first part) or an empty input give -1. It can read back the millisecond prefix of
     * HashUtils.generateTimeBasedId.
     */
    public static long parseLeadingLong(String input) {
        if (!TextUtils.isEmpty(input)) {
            String[] parts = input.split("_");
            if (parts != null && parts.length > 0 && !TextUtils.isEmpty(parts[0])) {
                try {
                    return Long.parseLong(parts[0]);
                } catch (NumberFormatException e) {
                    return -1L;
                }
            }
        }
        return -1;
    }

    /**
     * 使用时确保文件目录的存在
     */

    public static void ensureMaterialDirs() {
        // Creates the materials, materials temp and active button directories when they are
        // missing. A failed mkdirs is only logged and does not stop the remaining directories.
        try {
            File mFile = new File(getMaterialsDir());
            if (!mFile.exists()) {
                if (!mFile.mkdirs()) {
                    Logger.debug("Utils", "create materials dir failure");
                } else {
                    Logger.debug("Utils", "create materials dir success");
                }
            }

            File mFile2 = new File(getMaterialsTempPath());
            if (!mFile2.exists()) {
                if (!mFile2.mkdirs()) {
                    Logger.debug("Utils", "create MATERIAL_TEMP_PATH dir failure");
                } else {
                    Logger.debug("Utils", "create MATERIAL_TEMP_PATH dir success");
                }
            }

            File mFile3 = new File(getActiveButtonDir());
            if (!mFile3.exists()) {
                if (!mFile3.mkdirs()) {
                    Logger.debug("Utils", "create active button file dir failure");
                } else {
                    Logger.debug("Utils", "create active button file dir success");
                }
            }
        } catch (Exception e) {
            Logger.error("Utils", "checkFilePath error", e);
        }
    }

    /**
     * 释放map中除exceptKey之外的所有BaseAdWrap，并清空map
     */

    public static <T extends BaseAdWrap> void releaseExcept(Integer exceptKey, Map<Integer, T> map) {
        // The excepted entry is skipped rather than released, yet the final clear still removes it
        // from the map.
        if (map == null || map.size() == 0) {
            return;
        }

        for (Map.Entry<Integer, T> entry : map.entrySet()) {
            if (exceptKey != null && entry.getKey().intValue() == exceptKey.intValue()) {
                continue;
            }

            if (entry == null || entry.getValue() == null) {
                continue;
            }

            entry.getValue().release();
        }

        map.clear();
    }

    /**
     * Orientation 1 is Configuration.ORIENTATION_PORTRAIT; a null context or a failing lookup also
     * counts as portrait.
     */
    public static boolean isPortrait(Context context) {
        if (context != null) {
            try {
                int orientation = context.getResources().getConfiguration().orientation;
                return orientation == 1;
            } catch (Exception e) {
                Logger.error("Utils", "" + e.getMessage());
            }
        }
        return true;
    }

    /**
     * Same rule as releaseExcept, for UnifiedReleasable values: every entry except exceptKey is
     * released, and then the map is emptied.
     */
    public static <T extends UnifiedReleasable> void releaseExceptUnified(Integer exceptKey, Map<Integer, T> unifiedReleasables) {
        if (unifiedReleasables == null || unifiedReleasables.size() == 0) {
            return;
        }

        for (Map.Entry<Integer, T> entry : unifiedReleasables.entrySet()) {
            if (exceptKey != null && entry.getKey().intValue() == exceptKey.intValue()) {
                continue;
            }

            if (entry == null || entry.getValue() == null) {
                continue;
            }

            entry.getValue().release();
        }

        unifiedReleasables.clear();
    }

    public static int getOrientation(Context context) {
        if (context != null) {
            try {
                int orientation = context.getResources().getConfiguration().orientation;
                return orientation;
            } catch (Exception e) {
            }
        }
        // Returns 0, Configuration.ORIENTATION_UNDEFINED, for a null context or a failing lookup.
        return 0;
    }

    /**
     * 对adItem的素材列表做一次过滤
     */

    public static void adjustMaterialList(AdItem2 adItem) {
        if (adItem == null) {
            return;
        }
        // Only material types 3, 4 and 9 are reshaped; any other type leaves the materials
        // untouched.
        if (adItem.getMaterialType() != 3
                && adItem.getMaterialType() != 9
                && adItem.getMaterialType() != 4) {
            return;
        }
        AdConfig adconfig = adItem.getAdConfig();
        if (adconfig == null) {
            return;
        }
        List<AppInfo2> appInfos = adconfig.getAdTagInteractiveInfoList();

        ArrayList<CategoryItem> newAppInfos = null;
        if (appInfos != null && appInfos.size() > 0) {
            newAppInfos = new ArrayList<>();
            // Each non-null info becomes a CategoryItem, and index 1 is dropped when AdValidator
            // rejects the ad. The item at the last index takes a copy of the current materials as
            // its children, copied before the list is cleared below.
            for (int i = 0; i < appInfos.size(); i++) {
                AppInfo2 appInfo = appInfos.get(i);
                if (appInfo == null) {
                    continue;
                }

                if (!AdValidator.isValid(adItem) && i == 1) {
                    continue;
                }

                CategoryItem categoryItem = new CategoryItem();
                categoryItem.setId(appInfo.getId());
                categoryItem.setName(appInfo.getName());
                categoryItem.setDesc(appInfo.getDesc());
                categoryItem.setIcon(appInfo.getIcon());
                if (i == appInfos.size() - 1) {
                    if (adItem.getMaterials() != null) {
                        categoryItem.setChildren(new ArrayList<>(adItem.getMaterials()));
                    }
                } else {
                    categoryItem.setChildren(null);
                }

                newAppInfos.add(categoryItem);
            }
        }


        // Example: three infos and materials [m1, m2] give [c0, c1, c2] with c2 holding [m1, m2],
        // or [c0, c2] for an ad that AdValidator rejects.
        if (newAppInfos != null && newAppInfos.size() > 0) {
            // With no materials there were no children to carry, so a new list is made and the
            // last item is dropped; a single info therefore leaves an empty list.
            if (adItem.getMaterials() == null) {
                adItem.setMaterials(new ArrayList<>());

                // 将处理之后appInfo多出的最后一个元素移除掉
                newAppInfos.remove(newAppInfos.size() - 1);
            }

            adItem.getMaterials().clear();
            adItem.getMaterials().addAll(newAppInfos);// 使得素材列表中对象不变
        } else if (adItem.getMaterials() != null) {
            adItem.getMaterials().clear();
        }
    }

    /**
     * 把时间戳转为过了多少天
     */

    public static int daysSince(long timestamp) {
        // 0 is treated as unset and gives 0. Division truncates toward zero, so 36 hours ago gives
        // 1 and a timestamp 12 hours ahead gives 0.
        if (timestamp == 0L) {
            return 0;
        }

        long now = System.currentTimeMillis();
        long delta = now - timestamp;
        long result = delta / (24 * 60 * 60 * 1000);
        return (int) result;
    }

    public static boolean isSingleByteChar(char c) {
        // True when the char encodes to a single byte in the platform default charset.
        return String.valueOf(c).getBytes().length == 1;
    }

    public static boolean containsMultiByteChar(String s) {
        if (!TextUtils.isEmpty(s)) {
            int length = s.length();
            for (int i = 0; i < length; i++) {
                if (!isSingleByteChar(s.charAt(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isGifBytes(byte[] bytes) {
        // Needs more than 6 bytes, decodes the first 6 with the default charset and matches a
        // case-insensitive GIF prefix, so a 6-byte buffer returns false.
        if (bytes != null && bytes.length > 6) {
            String head = new String(bytes, 0, 6);
            return head.toUpperCase().startsWith("GIF");
        }

        return false;
    }

    public static int getBitAt(int source, int bitAt) {
        // Same 1-based bit read as AdClickComplianceUtil.getBit, without its debug log:
        // getBitAt(6, 2) is (6 >> 1) & 1 = 1.
        return (source >> (bitAt - 1)) & 1;
    }

    public static String codeFromType(int type) {
        String code = "";
        if (type == 3) {
            code = "2";
        } else if (type == 4) {
            code = "1";
        } else if (type == 5) {
            code = "4";
        } else if (type == 9) {
            code = "9";
        } else if (type == 2) {
            code = "3";
        }
        // Unknown types give "", which getDurationByCode turns into -1.
        return code;
    }

    /**
     * Where the downloaded material of the url is kept.
     */
    public static String getCachedFilePath(String url) {
        return getMaterialFilePath(url);
    }
}
