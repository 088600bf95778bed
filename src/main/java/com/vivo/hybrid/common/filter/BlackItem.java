/*
 * Holds one block-list group parsed from JSON and tests a navigation against it. parse records
 * which of the three lists (source packages, jump types, target rpk packages) are non-empty as a
 * bit mask in blackType. matches then requires each present list to contain its value. An object
 * with no non-empty list is never produced, because parse returns null for it.
 */
package com.vivo.hybrid.common.filter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.PackageUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Black 组信息
 */
public class BlackItem {

    public int id;     // 组号
    public JSONArray sourcePackages; // 来源包
    public JSONArray jumpTypes; // 用户行为
    public JSONArray rpkPackages; // 目标卡片列表

    /**
     * Bit mask of the non-empty lists: 1 for source, 2 for jump type, 4 for rpk. It is 0 only for
     * objects not built by parse.
     */
    public int blackType = 0;  // 分组类型
    /**
     * Read from controlType, with 0 when the key is absent; the matching in this class does not
     * read it.
     */
    public int controlType;    // 控制类型

    /**
     * Example: sourcePackage ["a"] and rpkPackage ["b"] with no jumpType give blackType 1 + 4 = 5.
     * With all three arrays empty or missing, the result is null. A missing id becomes 0.
     */
    public static BlackItem parse(JSONObject jsonObject) {
        final BlackItem blackItem = new BlackItem();
        blackItem.id = jsonObject.optInt("id");
        blackItem.sourcePackages = jsonObject.optJSONArray("sourcePackage");
        blackItem.jumpTypes = jsonObject.optJSONArray("jumpType");
        blackItem.rpkPackages = jsonObject.optJSONArray("rpkPackage");
        blackItem.controlType = jsonObject.optInt("controlType", 0);
        int result = 0;
        JSONArray sourcePackages = blackItem.sourcePackages;
        JSONArray rpkPackages = blackItem.rpkPackages;
        JSONArray jumpTypes = blackItem.jumpTypes;
        if (sourcePackages != null && sourcePackages.length() > 0) {
            result += 1;
        }
        if (jumpTypes != null && jumpTypes.length() > 0) {
            result += 2;
        }
        if (rpkPackages != null && rpkPackages.length() > 0) {
            result += 4;
        }
        if (result > 0) {
            blackItem.blackType = result;
        } else {
            return null;
        }
        return blackItem;
    }

    /**
     * Combined cases AND the present lists and short-circuit left to right. With blackType 5, the
     * third-party lookup inside matchesSourcePackage runs only after the rpk already matched. Any
     * value outside 1 to 7 matches nothing.
     */
    public boolean matches(Context context, String sourcePackage, String jumpType, String jumpTypeBak, String rpkPackage) {
        switch (blackType) {
            case 1:
                return matchesSourcePackage(context, sourcePackage);
            case 2:
                return matchesJumpType(jumpType, jumpTypeBak);
            case 3:
                return matchesSourcePackage(context, sourcePackage) && matchesJumpType(jumpType, jumpTypeBak);
            case 4:
                return matchesRpkPackage(rpkPackage);
            case 5:
                return matchesRpkPackage(rpkPackage) && matchesSourcePackage(context, sourcePackage);
            case 6:
                return matchesJumpType(jumpType, jumpTypeBak) && matchesRpkPackage(rpkPackage);
            case 7:
                return matchesRpkPackage(rpkPackage)
                        && matchesSourcePackage(context, sourcePackage)
                        && matchesJumpType(jumpType, jumpTypeBak);
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "BlackItem{"
                + "id=" + id
                + ", sourcePackage='" + sourcePackages + '\''
                + ", jumpType='" + jumpTypes + '\''
                + ", rpkPackage='" + rpkPackages + '\''
                + ", blackType=" + blackType
                + ", controlType=" + controlType
                + '}';
    }

    /**
     * An entry equal to either the primary or the backup jump type counts as a match; the backup
     * is compared first.
     */
    public boolean matchesJumpType(String jumpType, String jumpTypeBak) {
        if (jumpTypes != null && jumpTypes.length() > 0) {
            for (int i = 0; i < jumpTypes.length(); i++) {
                if (TextUtils.equals(jumpTypeBak, jumpTypes.optString(i))) {
                    return true;
                }
                if (TextUtils.equals(jumpType, jumpTypes.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean matchesRpkPackage(String rpkPackage) {
        if (rpkPackages != null && rpkPackages.length() > 0) {
            for (int i = 0; i < rpkPackages.length(); i++) {
                if (TextUtils.equals(rpkPackage, rpkPackages.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entries are checked in order. An exact match returns true, and the first "all_external"
     * entry ends the scan with PackageUtils2.isThirdPartyApp for the source package, so entries
     * after it are never read.
     */
    public boolean matchesSourcePackage(Context context, String sourcePackage) {
        if (sourcePackages != null && sourcePackages.length() > 0) {
            for (int i = 0; i < sourcePackages.length(); i++) {
                String pkg = sourcePackages.optString(i);
                if (TextUtils.equals(sourcePackage, pkg)) {
                    return true;
                }
                if (TextUtils.equals("all_external", pkg)) {
                    return PackageUtils2.isThirdPartyApp(context, sourcePackage);
                }
            }
        }
        return false;
    }
}
