/*
 * Reads sign token settings from ConfigManager2: whether a source package is on a configured allow
 * list, and whether sign token verification is switched on.
 */
package com.vivo.hybrid.main.processor.signtoken;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;

public class SignTokenSettingUtils {
    /**
     * Returns true only when sourcePkg exactly matches one string entry of the
     * adAllianceIdentificationWhiteList array. A null context, an empty package, a missing or
     * empty array, or any read error gives false.
     */
    public static boolean isInWhiteList(Context context, String sourcePkg) {
        if (context != null &&
                !TextUtils.isEmpty(sourcePkg)) {
            try{
                JSONArray jsonArray = ConfigManager2.getInstance(
                        context).getJSONArray("adAllianceIdentificationWhiteList");
                if(jsonArray == null || jsonArray.length() <= 0){
                    return false;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    if(TextUtils.equals(sourcePkg,jsonArray.getString(i))){
                        return true;
                    }
                }
            }catch (Exception e){
                Logger.d("SignTokenSettingUtils","checkIsSplashAdSourceBlacklist fail.",e);
            }
        }
        return false;
    }

    public static boolean isSignTokenVerifyEnabled(Context context) {
        if(context == null){
            return false;
        }
        // true is passed as the default, so verification stays on unless the switch is set to
        // false.
        return ConfigManager2.getInstance(context).getBoolean("signTokenVerifySwitch",true);
    }
}
