/*
 * Records, lists and removes recent shortcut-install history entries for remote callers, and
 * copies a qualifying app's icon to external storage for transfer. updateShortcutHistoryItem
 * builds a ShortcutHistory from the request, the app list and the engine's app info, stamps it
 * with the current time, stores it through ShortcutHistoryModel, then calls
 * saveShortcutIconForTransfer. getShortcutHistoryList reads every stored entry, orders them newest
 * first by that same timestamp through sortByTime, and serializes them with dataListToJSONArray.
 * Every remote method ends by sending code 0 through callback.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.PackageListManager;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.storage.ShortcutHistory;
import com.vivo.hybrid.main.storage.ShortcutHistoryModel;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.HapEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为 删除，修改近期应用记录列表 相关方法
 */
public class ShortcutHistoryResponse extends Response {
    private static final String TAG = "ShortcutHistoryResponse";
    /**
     * Subdirectory of the app's external files directory that saveShortcutIconForTransfer writes
     * copied icons into.
     */
    public static final String TRANSFER_SHORTCUT_IMAGE_DIRECTORY = "transfer_shortcut_image";
    /**
     * Icons whose URI has this scheme are not copied, because the copy opens iconUri.getPath() as
     * a plain file.
     */
    private static final String CONTENT_SCHEME = "content";

    public static final String PARAM_ITEM_PKG = "packageName";
    public static final String PARAM_ITEM_PATH = "appPath";
    public static final String PARAM_ITEM_APP_NAME = "appName";
    public static final String PARAM_ITEM_APP_TYPE = "appType";
    public static final String PARAM_ITEM_SERVER_ICON_URl = "serverIconUrl";
    public static final String PARAM_ITEM_SCENE = "scene";
    /**
     * Used only by getShortcutHistoryList; a limit of zero or less returns every entry.
     */
    public static final String PARAM_EXCLUDE_PACKAGE = "excludePackage";
    public static final String PARAM_LIMIT = "limit";

    public ShortcutHistoryResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * Registered as the remote method updateShortcutHistoryItem; packageName is the one required
     * parameter, and callback(0, null) is sent even when the icon copy fails or is skipped.
     */
    @RemoteMethod(name = "updateShortcutHistoryItem")
    public void updateShortcutHistoryItem(@RemoteParam(key = PARAM_ITEM_PKG, paramType = 1, required = true) String packageName,
                                          @RemoteParam(key = PARAM_ITEM_PATH, paramType = 1) String appPath,
                                          @RemoteParam(key = PARAM_ITEM_APP_NAME, paramType = 1) String appName,
                                          @RemoteParam(key = PARAM_ITEM_APP_TYPE, paramType = 1) String appType,
                                          @RemoteParam(key = PARAM_ITEM_SERVER_ICON_URl, paramType = 1) String serverIconUrl,
                                          @RemoteParam(key = PARAM_ITEM_SCENE, paramType = 1) String scene) {
        Logger.logDebug(TAG, "updateShortcutHistoryItem, packageName is " + packageName);
        ShortcutHistory shortcutHistory = new ShortcutHistory(packageName);
        shortcutHistory.setAppPath(appPath);
        shortcutHistory.setAppName(appName);
        shortcutHistory.setScene(scene);
        // The icon URL from the first app-list item with the same package name takes priority;
        // serverIconUrl is used only when that gives nothing.
        List<AppItem> appItemList = AppManager.getInstance().getAppItemList();
        for (AppItem appItem : appItemList) {
            if (packageName.equals(appItem.getPackageName())) {
                shortcutHistory.setAppIconUrl(appItem.getIconUrl());
                break;
            }
        }

        Uri iconUri = null;
        // The app type and icon URI come from the engine only when app info exists; otherwise
        // iconUri stays null and saveShortcutIconForTransfer returns without copying.
        BaseAppInfo appInfo = HapEngine.getInstance(packageName).getApplicationContext().appInfo();
        if (appInfo != null) {
            shortcutHistory.setAppType(appInfo.getType());
            iconUri = HapEngine.getInstance(packageName).getApplicationContext().iconUri();
        }

        if (!TextUtils.isEmpty(serverIconUrl) && TextUtils.isEmpty(shortcutHistory.getAppIconUrl())) {
            shortcutHistory.setAppIconUrl(serverIconUrl);
        }
        // The request's appType fills in only when the engine supplied no type, so the engine
        // value wins when both exist.
        if (!TextUtils.isEmpty(appType) && TextUtils.isEmpty(shortcutHistory.getAppType())) {
            shortcutHistory.setAppType(appType);
        }

        // This timestamp is the sort key getShortcutHistoryList uses, so each update moves the
        // entry to the front of the list.
        shortcutHistory.setLastInstallShortcutTime(System.currentTimeMillis());
        ShortcutHistoryModel.updateShortcutHistory(getContext(), shortcutHistory);

        saveShortcutIconForTransfer(getContext(), packageName, iconUri, scene);
        callback(0, null);
    }

    /**
     * Returns without copying for a null context, the easyTransfer scene, an empty package name, a
     * null or content-scheme icon URI, a game package, or an icon URI with no file extension.
     */
    private void saveShortcutIconForTransfer(Context context, String packageName, Uri iconUri, String scene) {
        // 保存桌面快捷方式图标以供传输，以下情况不保存：
        // 1、游戏
        // 2、easyTransfer 场景
        // 3、图标为 content 类型的 Uri
        if (context == null) {
            return;
        }
        if ("easyTransfer".equals(scene)) {
            Logger.logDebug(TAG, "scene easyTransfer");
            return;
        }
        if (TextUtils.isEmpty(packageName) || iconUri == null || CONTENT_SCHEME.equals(iconUri.getScheme())) {
            Logger.logDebug(TAG, "no parameters");
            return;
        }
        boolean isGamePkg = PackageListManager.getInstance().isGamePackage(packageName);
        if (isGamePkg) {
            Logger.logDebug(TAG, packageName + " is game");
            return;
        }

        String iconSaveDir = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + TRANSFER_SHORTCUT_IMAGE_DIRECTORY;
        String path = iconUri.toString();
        // The extension is read from the URI string; an icon path such as /x/icon.png gives png,
        // while a path with no suffix gives an empty value and ends the method.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(extension)) {
            Logger.logDebug(TAG, "suffix is empty");
            return;
        }
        String suffix = "." + extension;
        // Dots are removed and the name lower-cased, so package com.Example.App with a png icon is
        // saved as comexampleapp.png.
        String saveName = packageName.replace(".", "").toLowerCase() + suffix;
        File saveDir = new File(iconSaveDir + File.separator + saveName);
        // An existing copy modified less than 24 hours ago is kept as is; an older one is
        // overwritten by the copy below.
        if (saveDir.exists()) {
            // 判断更新时间
            long now = System.currentTimeMillis();
            long lastModify = saveDir.lastModified();
            if (now - lastModify < 24 * 60 * 60 * 1000) {
                return;
            }
        } else {
            File saveTempDir = saveDir.getParentFile();
            if (!saveTempDir.exists()) {
                saveTempDir.mkdirs();
            }
        }
        // On a failed copy the target file is deleted, so no partial icon stays in the transfer
        // directory.
        boolean isSuccess = FileUtils2.copyFile(new File(iconUri.getPath()), saveDir);
        if (!isSuccess || !saveDir.exists()) {
            saveDir.delete();
            Logger.logError(TAG, "saveShortcutIconForTransfer failed");
        }
    }

    @RemoteMethod(name = "removeShortcutHistory")
    public void removeShortcutHistory(@RemoteParam(key = PARAM_ITEM_PKG, paramType = 1, required = true) String packageName
    ) {
        Logger.logDebug(TAG, "removeShortcutHistory, packageName is " + packageName);
        // The entry is removed by package name, and code 0 is returned whether or not an entry
        // existed.
        ShortcutHistoryModel.removeShortcutHistory(getContext(), packageName);
        callback(0, null);
    }

    /**
     * A null map from storage gives a null payload rather than an empty JSON array.
     */
    @RemoteMethod(name = "getShortcutHistoryList")
    public void getShortcutHistoryList(@RemoteParam(key = PARAM_LIMIT, paramType = 2) int limit,
                                       @RemoteParam(key = PARAM_EXCLUDE_PACKAGE, paramType = 1) String excludePackage
    ) {
        Logger.logDebug(TAG, "getShortcutHistoryList");
        Map<String, ShortcutHistory> historyItemMap = ShortcutHistoryModel.getAllShortcutHistories(getContext());
        if (historyItemMap != null) {
            // The entries are copied into a new list because sortByTime sorts its argument in
            // place.
            List<Map.Entry<String, ShortcutHistory>> dataList = new ArrayList<Map.Entry<String, ShortcutHistory>>(historyItemMap.entrySet());
            List<Map.Entry<String, ShortcutHistory>> sortedList = sortByTime(dataList, limit, false, excludePackage);
            JSONArray jsonArray = dataListToJSONArray(sortedList);
            callback(0, jsonArray.toString());
        } else {
            callback(0, null);
        }
    }

    /**
     * Sorts by lastInstallShortcutTime, newest first when asc is false, then cuts to limit;
     * returns null only for a null dataList. Times 100, 300 and 200 with limit 2 give 300 then
     * 200.
     */
    private List<Map.Entry<String, ShortcutHistory>> sortByTime(List<Map.Entry<String, ShortcutHistory>> dataList, int limit, final boolean asc, String excludePackage) {
        List<Map.Entry<String, ShortcutHistory>> tempList = null;
        if (dataList != null) {
            Collections.sort(dataList, new Comparator<Map.Entry<String, ShortcutHistory>>() {
                @Override
                public int compare(Map.Entry<String, ShortcutHistory> o1, Map.Entry<String, ShortcutHistory> o2) {
                    //asc为true表示按时间升序，中间变量交换一下值
                    long value1, value2;
                    // Swapping the operands reverses the order instead of negating the comparison
                    // result.
                    if (!asc) {
                        value1 = o2.getValue().getLastInstallShortcutTime();
                        value2 = o1.getValue().getLastInstallShortcutTime();
                    } else {
                        value1 = o1.getValue().getLastInstallShortcutTime();
                        value2 = o2.getValue().getLastInstallShortcutTime();
                    }
                    if (value1 < value2) {
                        return -1;
                    } else if (value1 == value2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            // excludePackage is checked only in the limited branch, so with limit zero or less
            // every entry is returned.
            if (limit <= 0) {
                // 返回所有数据
                tempList = new ArrayList<>(dataList);
            } else {
                // 只返回特定个数的数据
                int count = 0;
                tempList = new ArrayList<>();
                for (Map.Entry<String, ShortcutHistory> entry : dataList) {
                    ShortcutHistory item = entry.getValue();
                    if (count >= limit) {
                        break;
                    }
                    // Entries with a null value are skipped, and a null excludePackage matches no
                    // entry; skipped entries do not count toward the limit.
                    if (item != null && !item.getAppId().equals(excludePackage)) {
                        tempList.add(entry);
                        count++;
                    }
                }
            }
        }
        return tempList;
    }

    /**
     * Each entry's toJson string is parsed back into a JSONObject so the array holds objects
     * rather than strings; null values, empty strings and unparsable JSON are skipped, with a
     * warning logged for the last.
     */
    private JSONArray dataListToJSONArray(List<Map.Entry<String, ShortcutHistory>> dataList) {
        JSONArray jsonArray = new JSONArray();
        if (dataList != null) {
            for (Map.Entry<String, ShortcutHistory> entry : dataList) {
                ShortcutHistory item = entry.getValue();
                if (item != null) {
                    String value = item.toJson();
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            JSONObject itemObject = new JSONObject(value);
                            jsonArray.put(itemObject);
                        } catch (JSONException e) {
                            Logger.logWarning(TAG, "dataListToJSONArray error", e);
                        }
                    }
                }
            }
        }
        return jsonArray;
    }
}
