/*
 * Turns event JSON reported from JavaScript into the upload string. The preferred path adds SDK
 * common parameters to the event, then compresses it with ZipUtil, encrypts it with SecUtils and
 * Base64-encodes it under "data" with "ver" 3. If any step of that path yields null,
 * buildJsPostString falls back to packPostString, which sends the raw text under "data" with "ver"
 * 1. The args array from JavaScript chooses which extra common parameters are filled.
 */
package com.vivo.vcodeimpl.o;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.ZipUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.CoreHelper;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.m.CommonParamsHelper;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.security.SecUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsPostDataPacker {
    private static final String TAG = RuleUtil.genTag(JsPostDataPacker.class);

    /**
     * 打包Js上报数据，最后上报字符串
     *
     * @param jsonStr     上报数据
     * @param jsonStrArgs js 参数
     * @return java.lang.String
     */
    public static String buildJsPostString(String jsonStr, String jsonStrArgs) {
        if (jsonStr == null) {
            return null;
        }

        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "js origin args:" + jsonStrArgs);
        }

        // The context comes from the TrackerConfigImpl singleton. A null context makes
        // buildCompressedPayload return null, which selects the plain "ver" 1 form.
        Context context = TrackerConfigImpl.getInstance().getContext();
        String jsPostString = buildCompressedPayload(context, jsonStr, jsonStrArgs);
        return jsPostString == null ? packPostString(jsonStr) : jsPostString;
    }

    /**
     * 打包Js上报数据，最后上报字符串
     *
     * @param jsonStr 上报数据
     * @return java.lang.String
     */
    public static String packPostString(String jsonStr) {
        // Produces {"data": jsonStr, "ver": "1"} with jsonStr as an escaped string value, not a
        // nested object, so {"a":1} is sent as the text "{\"a\":1}".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", jsonStr);
            jsonObject.put("ver", "1");
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.e(TAG, "pack post string error." + e.getMessage());
        }
        return null;
    }

    /**
     * js 数据处理：添加公参、压缩、加密
     *
     * @param context     context
     * @param jsonStr     上报数据
     * @param jsonStrArgs js 参数
     * @return java.lang.String
     */
    public static String buildCompressedPayload(Context context, String jsonStr, String jsonStrArgs) {
        if (context == null || TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        ArrayList<String> args;
        try {
            // jsonStrArgs must be a JSON array of strings. An empty array, or text that fails to
            // parse, returns null so the caller falls back to the uncompressed form.
            JSONArray jsonArray = new JSONArray(jsonStrArgs);
            if (jsonArray.length() == 0) {
                LogUtil.d(TAG, "js args is null, return!");
                return null;
            }

            args = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String temp = jsonArray.optString(i);
                if (temp != null) {
                    args.add(temp);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "add common params exception!", e);
            return null;
        }

        try {
            String afterAddParams = addCommonParams(jsonStr, args);
            if (afterAddParams == null) {
                return null;
            }

            // The text is encoded as UTF-8 by name, so the compressed bytes do not depend on the
            // platform charset.
            byte[] originData = afterAddParams.getBytes("UTF-8");
            if (TestUtil.isLogSensitiveTestMode()) {
                LogUtil.d(TAG, "js after add params:" + afterAddParams);
            }
            LogUtil.d(TAG, "origin event size: " + originData.length);
            byte[] zipData = ZipUtil.compress(originData);
            if (zipData == null) {
                return null;
            }

            // Compression and encryption each return null on failure, and a null at either step
            // also sends the caller to the "ver" 1 fallback.
            byte[] encryptData = SecUtils.encryptData(zipData, null);
            if (encryptData == null) {
                LogUtil.e(TAG, "encrypt error!");
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Base64.DEFAULT inserts line breaks, so newlines are stripped to keep the value on
            // one line. "ver" 3 marks this compressed and encrypted form.
            jsonObject.put("data", Base64.encodeToString(encryptData, Base64.DEFAULT).replaceAll("\n", ""));
            jsonObject.put("ver", "3");
            return jsonObject.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "js handle data error", e);
            return null;
        }
    }

    /**
     * js 数据添加公参
     *
     * @param jsonStr js数据
     * @param args    公参
     * @return java.lang.String
     */
    public static String addCommonParams(String jsonStr, ArrayList<String> args) {
        // Returns jsonStr unchanged when it is empty, when it is not a JSON object (a JSON array
        // also fails here), or when filling throws. In those cases the event is still sent, only
        // without the "vcodesdk" block.
        if (TextUtils.isEmpty(jsonStr)) {
            return jsonStr;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
        }
        if (json == null) { // json格式数据,需要校验合法性
            return jsonStr;
        }

        try {
            PostEventDataDto bo = new PostEventDataDto();

            Context context = TrackerConfigImpl.getInstance().getContext();
            String packageName = PackageUtil.getMyModuleId(context);
            // 填充公参 VERSION
            VersionInfo versionInfo = CommonParamsHelper.getVersionInfo(packageName);
            CommonParamsHelper.fillCommonParams(bo, CoreHelper.getModuleConfig(packageName), versionInfo, args);
            // Only entries carrying the "#@#" marker request an extra field. For example "#@#did"
            // strips to "did" and sets did from CommonParamsHelper.getDid, and "e" and "sn" work
            // the same way. Any other name is ignored.
            for (String s : args) {
                if (!s.contains("#@#")) {
                    continue;
                }
                switch (s.replace("#@#", "")) {
                    case "did":
                        bo.setDid(CommonParamsHelper.getDid(TrackerConfigImpl.getInstance().getContext(), packageName));
                        break;
                    case "e":
                        bo.setE(CommonParamsHelper.getE(packageName));
                        break;
                    case "sn":
                        bo.setSn(SystemUtil.getSN(packageName));
                        break;
                    default:
                        break;
                }
            }
            // js的情况不上报这些公参
            bo.setMvn(null);
            bo.setMvc(null);
            bo.setMid(null);
            bo.setTr(null);
            bo.setCm(null);
            bo.setAdro(null);
            // The DTO is serialized with FastJsonUtils and parsed back so it nests as an object
            // under "vcodesdk", replacing any existing key of that name. The fields nulled above
            // must stay after fillCommonParams, or the fill would set them again.
            json.put("vcodesdk", new JSONObject(FastJsonUtils.toJsonString(bo)));
            return json.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "add common params exception.", e);
        }
        return jsonStr;
    }
}
