/*
 * Narrows the parent class's pay checks. H5 pay also needs the remote config flag wxH5Pay, and app
 * pay needs wxAppPay plus a device outside a built-in blacklist; both flags default to true when
 * unset. The blacklist check takes the product version from the last underscore-separated part of
 * the build number. getVersionCode splits that version into an integer major and a float
 * remainder, which are compared with the versions listed for the current Build.PRODUCT.
 */
package org.dornetor.vivo.adapter.wxpay;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.DeviceInfo;

import org.json.JSONException;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.common.json.VersionConfig;
import org.dornetor.common.json.VersionList;
import org.dornetor.render.jsruntime.model.ExifAttributes;
import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.util.SdkLogger;

public class WXPay extends org.dornetor.features.service.wxpay.adapter.WXPay {

    private static final String TAG = "Hybrid.WXPay";

    @Override
    protected boolean isH5PaySupported(){
        //原支持版本判断基础上增加native config判断
        return super.isH5PaySupported()
                && ConfigManager2.getInstance(Runtime.getInstance().getContext()).getBoolean("wxH5Pay", true);
    }

    @Override
    protected boolean isAppPaySupported() {
        //原支持版本判断基础上增加native config判断
        boolean supportable = super.isAppPaySupported()
                && ConfigManager2.getInstance(Runtime.getInstance().getContext()).getBoolean("wxAppPay", true)
                && !isInWxAppPayBlacklist();
        return supportable;
    }

    @Override
    protected void startPay(final ApiRequest request, final String tradeUrl, ExifAttributes extConfig) {
        // Delegates unchanged to the parent.
        super.startPay(request, tradeUrl, extConfig);
    }

    /**
     * 在本地微信支付黑名单中判断，微信快应用支付SDK与此设备不兼容，则不用走快应用支付
     */
    public boolean isInWxAppPayBlacklist(){
        String buildNumber = DeviceInfo.getBuildNumber();
        if(TextUtils.isEmpty(buildNumber)){
            SdkLogger.info(TAG, "lacal product version is null");
            return false;
        }

        // For a build number ending in "_7.16.20", the product version is "7.16.20".
        String [] before_last = buildNumber.split("_");
        int last_location = before_last.length - 1;
        if(last_location < 0){
            SdkLogger.info(TAG, "failed to get lacal product version");
            return false;
        }

        String productVersion = before_last[last_location];

        try {
            // Inline JSON map from product name to blacklisted versions. Only the entry for this
            // device's Build.PRODUCT is used, and a device with no entry is never blacklisted.
            String blacklist = "{\"PD1616\":[\"7.16.26\"],\"PD1624\":[\"7.16.26\"]}";
            VersionConfig wxAppPayBlackList = new VersionConfig(blacklist);

            VersionList versionList = wxAppPayBlackList.optVersionList(Build.PRODUCT);
            if(null == versionList || versionList.size() <= 0){
                SdkLogger.info(TAG, "wxAppPay blacklist is null");
                return false;
            }

            // "7.16.20" gives major 7 and remainder 16.2. An unparsable version gives major -1,
            // which no entry can match because entries with major -1 are skipped.
            int currentFirstPoint = (int)getVersionCode(productVersion,0);
            float currentLastPoint = ((Number)getVersionCode(productVersion,1)).floatValue();

            // The first entry with the same major decides the result: the device is blacklisted
            // when its remainder is lower. So 16.2 against 16.26 returns true, while "7.16.3"
            // gives 16.3 and returns false; later entries are not checked.
            for(int i = 0; i < versionList.size(); i++){
                String versionCode = versionList.getString(i);
                int onlineFirstPoint = (int)getVersionCode(versionCode,0);
                if(onlineFirstPoint == -1){
                    continue;
                }else{
                    if(onlineFirstPoint != currentFirstPoint){
                        continue;
                    }
                }

                float onlineLastPoint = (float)getVersionCode(versionCode,1);
                if(currentLastPoint < onlineLastPoint){
                    SdkLogger.info(TAG, "match wxAppPay blacklist, online config = " + versionCode);
                    return true;
                }else{
                    return false;
                }
            }
        }
        catch (JSONException e) {
            SdkLogger.error(TAG, "inWxAppPayBlacklist:", e);
            return false;
        }
        return false;
    }

    /**
     *  功能 ：将版本字符串按第一个“.”分为前后两部分，并解析出其中一部分
     *  @versionString：按版本规则的字符串
     *  @type：需要解析出第几部分；0->“.”之前的主版本号(int)；1->“.”之后的部分(float)
     *  返回值：解析出的部分；解析失败时返回 -1
     */
    public Object getVersionCode(String versionString, int type)  {
        int value = -1;

        if (TextUtils.isEmpty(versionString)) {
            SdkLogger.info(TAG, "getVersionCode fail, versionString is null");
            return value;
        }

        int lastIndex = versionString.indexOf(".");
        // Rejects strings without a dot, and strings whose first dot is at the start or the end,
        // such as ".5" or "7.".
        if(lastIndex <= 0 || lastIndex >= versionString.length()-1){
            SdkLogger.info(TAG, "getVersionCode fail, versionString does not conform to specification");
            return value;
        }

        try {
            if(0 == type) {
                String versionCode = versionString.substring(0, lastIndex);
                int version = Integer.parseInt(versionCode);
                return version;
            }else if(1 == type){
                String versionCode = versionString.substring(lastIndex + 1);
                float version = Float.parseFloat(versionCode);
                return version;
            }else{
                // An unknown type falls through and returns -1.
                SdkLogger.info(TAG, "getVersionCode fail, there is no such type = " + type);
            }
        }
        catch (NumberFormatException e) {
            SdkLogger.error(TAG, "getVersionCode fail:", e);
        }
        return value;
    }


}
