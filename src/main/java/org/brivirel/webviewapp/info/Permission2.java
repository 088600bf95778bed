/*
 * Reads only the "scope.userLocation" entry of the permission JSON. When that entry is an object,
 * scope is set to that key and description to its "desc" text ("" if absent); otherwise both stay
 * null.
 */
package org.brivirel.webviewapp.info;

import org.json.JSONObject;

public class Permission2 {
    private String scope;
    private String description;

    public static String userLocationScope = "scope.userLocation";


    public static Permission2 parsePermission(JSONObject js) {
        Permission2 permission = new Permission2();
        JSONObject jsonObject = js;
        if (null != jsonObject) {
            JSONObject locationObj = jsonObject.optJSONObject(userLocationScope);
            if (locationObj != null) {
                permission.scope = userLocationScope;
                permission.description = locationObj.optString("desc");
            }
        }
        return permission;
    }
}
