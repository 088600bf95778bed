/*
 * Converts category and list data models into the JSON shapes returned to the page and maps raw
 * error codes onto a small fixed set of feature codes. It also reads app and page details from an
 * ActionRequest, falling back to null or an empty string. toListJson additionally stores every
 * listed item in DramaManager, keyed by its id, as it serializes.
 */
package com.vivo.hybrid.drama;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.model.DJCategoryData;
import com.vivo.ad.model.DJListData;

import java.util.List;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramaUtils {

    public static JSONObject toCategoryJson(List<DJCategoryData> list) throws JSONException {
        // A null or empty list yields null rather than an object with an empty categoryList.
        if (list == null || list.size() == 0) {
            return null;
        }
        JSONObject result = new JSONObject();
        JSONArray categoryList = new JSONArray();
        for (DJCategoryData data : list) {
            JSONObject category = new JSONObject();
            // Only one level of children is written, so a child's own children are not emitted;
            // the "children" key is absent when data.children is null.
            if (data.children != null) {
                JSONArray childrenList = new JSONArray();
                for (DJCategoryData child : data.children) {
                    JSONObject json = new JSONObject();
                    json.put("id", child.id);
                    json.put("level", child.level);
                    json.put("name", child.name);
                    json.put("sourceChannel", child.sourceChannel);
                    childrenList.put(json);
                }
                category.put("children", childrenList);
            }
            category.put("id", data.id);
            category.put("level", data.level);
            category.put("name", data.name);
            category.put("sourceChannel", data.sourceChannel);
            categoryList.put(category);
        }
        result.put("categoryList", categoryList);
        return result;
    }

    public static JSONObject toListJson(DJListData data) throws JSONException {
        if (data == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put("totalCount", data.totalCount);
        result.put("hasMore", data.hasMore);
        JSONArray dataList = new JSONArray();
        if (data.dataList != null) {
            for (DJListData.ShortplayItem item : data.dataList) {
                // Each item is stored before it is serialized, keyed by shortplayId, which the
                // page receives as "dramaId"; a repeated id in a later call goes to the same key.
                DramaManager.getInstance().putShortplayItem(item.shortplayId, item);
                JSONObject json = new JSONObject();
                json.put("categoryId", item.categoryId);
                json.put("categoryName", item.categoryName);
                json.put("coverImage", item.coverImage);
                json.put("createTime", item.createTime);
                json.put("desc", item.desc);
                json.put("dramaId", item.shortplayId);
                json.put("status", item.status);
                json.put("title", item.title);
                json.put("total", item.total);
                dataList.put(json);
            }
        }
        // dataList is always present, as an empty array when data.dataList is null.
        result.put("dataList", dataList);
        return result;
    }

    public static ErrorResult toError(int errCode, String errMsg) {
        int code;
        // 40213 maps to 1004; 2 and 4 map to 1002; 5 maps to 1003; 3 maps to 1001; every other
        // value, including 0 or a negative number, maps to 1007.
        switch (errCode) {
            case 40213:
                code = 1004;
                break;
            case 2:
                code = 1002;
                break;
            case 4:
                code = 1002;
                break;
            case 5:
                code = 1003;
                break;
            case 3:
                code = 1001;
                break;
            default:
                code = 1007;
                break;
        }
        String msg;
        // The raw code is always appended, so it survives the mapping. For example, toError(4,
        // null) gives code 1002 with "unknown reason, real errorCode: 4", and toError(5,
        // "timeout") gives 1003 with "timeout, real errorCode: 5".
        if (TextUtils.isEmpty(errMsg)) {
            msg = "unknown reason, real errorCode: " + errCode;
        } else {
            msg = errMsg + ", real errorCode: " + errCode;
        }
        return new ErrorResult(code, msg);
    }

    public static class ErrorResult {
        public int code;
        public String message;

        public ErrorResult(int code, String msg) {
            this.code = code;
            this.message = msg;
        }
    }

    /**
     * Returns null when the request or request.installedAppContext() is null.
     */
    public static Context getContext(ActionRequest request) {
        if (request != null && request.installedAppContext() != null) {
            return request.installedAppContext().context();
        }
        return null;
    }

    /**
     * The value returned is the package from the app info, or "" when the request, its app context
     * or the app info is missing.
     */
    public static String getAppPath(ActionRequest request) {
        if (request == null || request.installedAppContext() == null) {
            return "";
        }
        org.brivirel.model.BaseAppInfo appInfo = request.installedAppContext().appInfo();
        if (appInfo == null) {
            return "";
        }
        return appInfo.getPackage();
    }

    public static String getCurrentPagePath(ActionRequest request) {
        if (request == null || request.view() == null) {
            return "";
        }
        // The web view is cast to RootView, and the method returns "" at the first missing link
        // among the view, the root view and the current page.
        RootView rootView = (RootView) request.view().getWebView();
        if (rootView == null) {
            return "";
        }
        Page page = rootView.getCurrentPage();
        if (page == null) {
            return "";
        }
        return page.getPath();
    }
}
