package com.vivo.card.hybridcard.service;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.card.hybridcard.CardCallback;
import com.vivo.card.hybridcard.CardRequest;
import com.vivo.card.hybridcard.CardResult;
import com.vivo.card.hybridcard.util.CardUtils;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class PermissionService extends BaseService {

    private static final String TAG = "CardService#" + PermissionService.class.getSimpleName();

    private static volatile PermissionService instance;

    /**
     * The package name and provider Uri are cached in static fields on first use, so the first
     * Context's package is used for the life of the process.
     */
    private static String packageName;

    private static Uri permissionUri;

    // <method, permission>
    public static HashMap<String, String> PERMISSION_MAP = new HashMap<String, String>() {
        {
            put("getDeviceId", Manifest.permission.READ_PHONE_STATE);
            put("getLocation", Manifest.permission.ACCESS_FINE_LOCATION);
        }
    };

    private PermissionService(Context context) {
        super(context);
    }

    public static PermissionService getInstance(Context context) {
        if (instance == null) {
            synchronized (PermissionService.class) {
                if (instance == null) {
                    instance = new PermissionService(context);
                }
            }
        }
        return instance;
    }

    private Uri getPermissionUri(Context context) {
        if (permissionUri == null) {
            permissionUri = Uri.parse("content://" + getPackageName(context) + "/permission");
        }
        return permissionUri;
    }

    private static String getPackageName(Context context) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * A permission with no row for the app yields mode 1, which handleRequest reports as denied.
     */
    private int getPermissionMode(Context context, String appId, String permission) {
        Map<String, Integer> permissionMap = queryPermissions(context, appId);
        Integer code = permissionMap.get(permission);
        return code != null ? code : 1;
    }

    /**
     * Builds a permission-to-mode map from the app's rows. A null cursor or any query error gives
     * an empty map, and a duplicate permission keeps the last row's mode.
     */
    private Map<String, Integer> queryPermissions(Context context, String appId) {
        Cursor cursor = null;
        Map<String, Integer> map = new HashMap<>();
        try {
            String[] projection = new String[]{"permission", "mode"};
            String selection = "appId=?";
            cursor = context.getContentResolver()
                    .query(getPermissionUri(context), projection, selection, new String[]{appId}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0), cursor.getInt(1));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "query database failed.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    private int checkPermission(Context context, CardRequest request) {
        // 检验permission
        String appId = request.getAppId();
        // Ids accepted by the PackageUtils2 check are reduced by stripCardSuffix before any
        // lookup.
        if (PackageUtils2.isVivoCardPackage(appId)) {
            appId = PackageUtils2.stripCardSuffix(appId);
        }

        String method = request.getMethod();
        if (TextUtils.equals(method, "getDeviceId")) {
            // 如果是系统签名，默认给定权限
            if (CardUtils.verifySignature(context, appId)) {
                Logger.info(TAG, "is platform signature, permission accept.");
                return 0;
            }
        }

        String permission = PERMISSION_MAP.get(method);
        // An empty app id or a method with no mapped permission returns 0, which is reported as
        // access.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(permission)) {
            Logger.info(TAG, "check permissions for realAppId = " + appId
                    + ",permission =" + permission);
            // Example: a row (ACCESS_FINE_LOCATION, 2) for the app makes getLocation return 2,
            // which is reported as CardResult(2, "user denied").
            return getPermissionMode(context, appId, permission);
        }
        return 0;
    }

    public void handleRequest(CardRequest request, CardCallback callback) throws RemoteException {
        int permissionState = checkPermission(context, request);
        Logger.info(TAG, "check permissions state = " + permissionState);
        // Any nonzero mode, including the default 1, counts as denied.
        CardResult result = permissionState == 0 ?
                new CardResult(permissionState, "user access") :
                new CardResult(permissionState, "user denied");
        if (callback != null) {
            callback.onResult(0, result.toJson().toString());
        } else {
            Logger.info(TAG, "callback is null");
        }
    }
}
