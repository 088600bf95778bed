/*
 * Holds one app's update data as read from the server replies and can serialise it to JSON. The
 * parsers fill the public fields directly using the JSON key constants, and -1 marks an int field
 * the server did not send.
 */
package org.dornetor.vivo.main.apps.update;

import org.json.JSONObject;
import org.dornetor.sdk.util.SdkLogger;

public class UpdateAppItem2 {

    public static final String JSON_KEY_BTN_FLOAT = "floatBtn";
    public static final String JSON_KEY_PACKAGE_NAME = "package_name";
    public static final String NEW_JSON_KEY_PACKAGE_NAME = "new_package_name";
    public static final String JSON_KEY_VALUE = "value";
    public static final String JSON_KEY_BTN = "btn";
    public static final String JSON_KEY_SCREEN_ADAPTER = "screenAdapter";
    public static final String JSON_KEY_OPTIMIZE_TOUCH = "shouldOptimizeTouch";
    public static final String JSON_KEY_CK_INTERVAL = "interval";
    public static final String UPDATE_APP_TYPE = "appType";
    public static final int DEFAULT_VALUE = -1;
    public String packageName;
    public String newPackageName;
    public int floatButton;
    public String pkgForFloatButton;
    /**
     * screenAdapter stays -1 unless the single-app reply sets it; AppUpdateManager applies it only
     * when it differs from -1.
     */
    public int screenAdapter = DEFAULT_VALUE;
    public int shouldOptimizeTouch = DEFAULT_VALUE;
    /**
     * 更新应用类型，默认值-1
     */
    public int updateAppType = DEFAULT_VALUE;

    /**
     * Several output keys (packageName, newPackageName, pkgForFloatButton, floatButton,
     * updateAppType) differ from the keys the parsers read. A failing put is logged, and the
     * object built so far is returned.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try{
            json.put("packageName",packageName);
            json.put("newPackageName",newPackageName);
            json.put("pkgForFloatButton",pkgForFloatButton);
            json.put("floatButton",floatButton);
            json.put(JSON_KEY_SCREEN_ADAPTER,screenAdapter);
            json.put(JSON_KEY_OPTIMIZE_TOUCH,shouldOptimizeTouch);
            json.put("updateAppType",updateAppType);
        }catch (Exception e){
            SdkLogger.debug("UpdateAppItem","updateGameItem to json error");
        }
        return json;
    }

}
