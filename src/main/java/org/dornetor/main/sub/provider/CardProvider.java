/*
 * Serves card-cache data and card event reporting to other processes through ContentProvider.call.
 * Each call first checks that the caller has this app's UID or its signing certificate, then picks
 * a handler by method name. The synchronous handlers read or write through the CacheStorage
 * singleton: a card's manifest, a stored signature, the i18n file names under a resource
 * directory, or EXIF attributes on a cached resource file. Each returns a Bundle that is either
 * empty or carries a "content", "i18n_files" or "result" entry. Event recording runs on a
 * background thread and its outcome reaches the caller only through the log.
 */
package org.dornetor.main.sub.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.dornetor.cache.CardInfo2;
import org.brivirel.cache.CacheEntry;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.render.jsruntime.json.ExifAttributes;
import org.dornetor.render.jsruntime.json.JsonExifAttributes;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.cache.card.CardSignatureUtils;

public class CardProvider extends ContentProvider {
    private final String logTag = CardProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        // No state is prepared at start; each handler fetches CacheStorage from the context at the
        // time of the call.
        return true;
    }

    @Override
    public Bundle call(String method, final String arg, final Bundle bundle) {
        // The check runs before dispatch, so an unrelated caller gets null for every method name,
        // known or not.
        if (!isCallerPermitted(getContext())) {
            SdkLogger.info(logTag, "call fail: caller not permitted");
            return null;
        }

        if ("getManifestContent".equals(method)) {
            return getManifestContent(bundle);
        } else if ("recordCardEvent".equals(method)) {
            // The caller never waits for the report or sees its outcome, because control falls
            // through to super.call, which returns null. Exceptions thrown on the worker thread
            // are only logged.
            ThreadUtils2.executeAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        recordCardEvent(bundle);
                    } catch (Exception e) {
                        SdkLogger.error(logTag, "record card event failed!", e);
                    }
                }
            });
        } else if ("getSignatureInfo".equals(method)) {
            return getSignatureInfo(bundle);
        } else if ("getI18nRes".equals(method)) {
            return getI18nRes(bundle);
        } else if ("setExifInfo".equals(method)) {
            return setExifInfo(bundle);
        }
        // Reached for unknown method names and after recordCardEvent has been scheduled.
        return super.call(method, arg, bundle);
    }

    /**
     * Looks up the signature stored under "virtualPkg". The "content" key is set only when that
     * value is non-empty.
     */
    private Bundle getSignatureInfo(Bundle bundle) {
        Bundle callBackBundle = new Bundle();
        String virtualPkg = bundle.getString("virtualPkg");
        String virtualCardPublicKey = CacheStorage.getInstance(getContext()).getSignature(virtualPkg);
        if (!TextUtils.isEmpty(virtualCardPublicKey)) {
            callBackBundle.putString("content", virtualCardPublicKey);
        } else {
            SdkLogger.info(logTag, "get signature info failed.");
        }
        return callBackBundle;
    }

    private Bundle getManifestContent(Bundle bundle) {
        Bundle callBackBundle = new Bundle();
        String fullPackage = bundle.getString("fullPackage");
        // Names that are not card packages get an empty bundle without a cache lookup.
        if (!CardSignatureUtils.isCardPackage(fullPackage)) {
            SdkLogger.error(logTag, "Cannot get manifest,the package is not card package, package = "
                    + fullPackage);
            return callBackBundle;
        }

        // The cast relies on the cache entry for a card package being a CardInfo2.
        CardInfo2 cardInfo = (CardInfo2) CacheStorage.getInstance(getContext()).getCache(fullPackage);
        if (cardInfo != null) {
            String manifestContent = cardInfo.getManifestContent();
            if (!TextUtils.isEmpty(manifestContent)) {
                // The limit counts UTF-8 bytes, not characters: 100 * 1024 = 102400 bytes. A
                // manifest of 40,000 three-byte characters is 120,000 bytes, so it is refused even
                // though its length is under the limit.
                if (manifestContent.getBytes(StandardCharsets.UTF_8).length > 100 * 1024) {
                    SdkLogger.error(logTag, "Card's manifest is too large! Size limit is 100k, package = "
                            + fullPackage);
                    return callBackBundle;
                }

                callBackBundle.putString("content", manifestContent);
            } else {
                SdkLogger.error(logTag, "Cannot get card manifest,package = " + fullPackage);
            }
        } else {
            SdkLogger.error(logTag, "Cannot get card cache for package = " + fullPackage);
        }
        return callBackBundle;
    }

    /**
     * Binder.getCallingUid gives the remote caller's UID inside call. A caller with the same UID
     * passes at once. Any other caller passes only if PackageManager reports SIGNATURE_MATCH
     * between the two UIDs' signing certificates.
     */
    protected boolean isCallerPermitted(Context context) {
        int myUID = Process.myUid();
        int callingUID = Binder.getCallingUid();
        //noinspection simplifiable_if_statement
        if (myUID == callingUID) {
            return true;
        }

        return context.getPackageManager().checkSignatures(myUID, callingUID) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Table access is not offered: query, insert and getType return null, and delete and update
     * report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Every event name sets a report id and the flags below. An unrecognised name ends up with an
     * empty id and is dropped at the empty-id check. "cardDetial" takes its own path and returns
     * early.
     */
    private void recordCardEvent(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String event = bundle.getString("report_event");
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) bundle.getSerializable("report_info");
        // Only "router" changes the type from 1 to 2. The type is used only on the reportWithType
        // path.
        int eventType = 1;
        String reportEventId;
        boolean addSourceFlag = false;
        boolean immediately = false;
        boolean autoParam = false;
        if ("router".equals(event)) {
            reportEventId = "014|000|01|022";
            addSourceFlag = true;
            eventType = 2;
        } else if ("load".equals(event)) {
            // 快应用加载
            reportEventId = "012|000|02|022";
            addSourceFlag = true;
        } else if ("show".equals(event)) {
            // 卡片展现上报
            String appPackage = params.get("app_package");
            String cardPath = params.get("card_path");
            CardSignatureUtils.buildCardPackage(
                    CardSignatureUtils.buildHostPackage(appPackage, params.get("card_host")),
                    cardPath);
            reportEventId = "014|000|02|022";
            addSourceFlag = true;
        } else if ("cardError".equals(event)) {
            reportEventId = "012|000|26|022";
            immediately = true;
            addSourceFlag = true;
        } else if ("useDuration".equals(event)) {
            reportEventId = "014|000|97|022";
            addSourceFlag = true;
        } else if ("cardDetial".equals(event)) {
            // 卡片详情上报
            String jsonParams = params.get("jsonParams");
            JSONObject suitJson = null;
            try {
                suitJson = new JSONObject(jsonParams);
            } catch (JSONException e) {
                SdkLogger.error(logTag, "Create json obj for detail report failed.");
                return;
            }
            String appPkg = suitJson.optString("app_package");
            String cardPath = suitJson.optString("card_path");
            // The card package name built from the JSON's app_package, card_host and card_path is
            // the key for the signature lookup in isPlatformSigned.
            String publicKey = CardSignatureUtils.buildCardPackage(
                    CardSignatureUtils.buildHostPackage(appPkg, suitJson.optString("card_host")),
                    cardPath);
            boolean isPlatformSign = isPlatformSigned(getContext(), publicKey);
            // Only platform-signed cards are reported, and through a Hybrid request rather than
            // StatisticsReporter. appId, reportType and eventId come from the raw params, while
            // jsonParams is the parsed object re-serialised.
            if (isPlatformSign) {
                Request request = new Request("reportBySDK");
                request.addParam("appId", params.get("appId"));
                request.addParam("reportType", params.get("reportType"));
                request.addParam("eventId", params.get("eventId"));
                request.addParam("jsonParams", suitJson.toString());
                Hybrid.execute(getContext(), request, null);
                SdkLogger.info(logTag, "recordCardEvent: appId = " + params.get("appId")
                        + ", eventId = " + params.get("eventId")
                        + ", jsonParams = " + suitJson);
            } else {
                SdkLogger.error(logTag, "Card is not platform sign.");
            }
            return;
        } else if ("configLaunch".equals(event)) {
            // "configLaunch" and "installCard" keep addSourceFlag false, so their "source" entry
            // is removed below. Because autoParam is true, they are sent through
            // StatisticsReporter.report with no event type.
            reportEventId = "00009|022";
            immediately = true;
            autoParam = true;
        } else if ("installCard".equals(event)) {
            reportEventId = "00010|022";
            immediately = true;
            autoParam = true;
        } else {
            reportEventId = "";
        }

        if (TextUtils.isEmpty(reportEventId)) {
            SdkLogger.info(logTag, "recordCardEvent:report event id is empty,reportEventId = " + reportEventId + ", params="+params);
            return;
        }
        // With addSourceFlag set, "source" is expanded into separate keys. Otherwise it is
        // removed, so its raw value is never sent.
        if (addSourceFlag) {
            params = appendSourceParams(params);
        } else {
            params.remove("source");
        }

        SdkLogger.info(logTag, "recordCardEvent: event = " + event + ", reportEventId = " + reportEventId + ", params="+params);
        // autoParam selects the untyped report call; every other event passes eventType to
        // reportWithType.
        if (autoParam) {
            StatisticsReporter.report(getContext(), reportEventId, params, immediately);
        } else {
            StatisticsReporter.reportWithType(getContext(), eventType, reportEventId, params, immediately);
        }
    }

    /**
     * Mutates and returns the same map, and null stays null. Without a "source" key nothing
     * changes. An empty or unparseable source is removed and nothing is added in its place.
     * Example: {"source": s, "a": "1"}, where s parses to package P and type T, becomes {"a": "1",
     * "source_pkg": P, "source_type": T} plus any extra params.
     */
    private static Map<String, String> appendSourceParams(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        if (params.containsKey("source")) {
            String source = params.remove("source");
            if (TextUtils.isEmpty(source)) {
                return params;
            }
            SourceInfo sourceInfo = SourceInfo.parse(source);
            if (sourceInfo != null) {
                params.put("source_pkg", sourceInfo.getPackageName());
                params.put("source_type", sourceInfo.getType());
                Map<String, String> renameParams = sourceInfo.getExtraParams();
                if (renameParams.size() > 0) {
                    // putAll runs last, so an extra param with the key source_pkg or source_type
                    // replaces the value just set.
                    params.putAll(renameParams);
                }
            }
        }
        return params;
    }

    /**
     * Compares this app's own signing certificate, Base64-encoded, with the signature CacheStorage
     * holds for the card package. The strings must match exactly. Base64 flag 0 is DEFAULT, which
     * wraps lines, so the stored value must carry the same line breaks.
     */
    private boolean isPlatformSigned(Context context, String cardPublicKey) {
        if (!CardSignatureUtils.isCardPackage(cardPublicKey)) {
            return false;
        }
        String platformPublicKey = CacheStorage.getInstance(context).getSignature(cardPublicKey);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // An app with zero or several signers counts as not platform signed.
            if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length != 1) {
                return false;
            }
            return TextUtils.equals(new String(Base64.encode(packageInfo.signatures[0].toByteArray(), 0), StandardCharsets.UTF_8), platformPublicKey);
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.error(logTag, "can not get package.", e);
            return false;
        }
    }

    /**
     * Returns "i18n_files" only when "path" resolves to an existing directory under the cached
     * package. An empty directory yields an empty list. Subdirectories are skipped, and any
     * exception leaves the bundle as it stands.
     */
    private Bundle getI18nRes(Bundle bundle) {
        Bundle callbackBundle = new Bundle();
        // 快应用的包名
        String pkg = bundle.getString("package");
        // 快应用的本地路径，保存多语言文件
        String path = bundle.getString("path");
        CacheEntry cardPackage = CacheStorage.getInstance(getContext()).getCache(pkg);
        if (cardPackage != null) {
            try {
                File file = cardPackage.getResourceFile(path);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    // listFiles returns null on an I/O error, which is reported the same way as no
                    // resources.
                    if (files == null) {
                        SdkLogger.debug(logTag, "no i18n resources found");
                        return callbackBundle;
                    }
                    ArrayList<String> fileNames = new ArrayList<>();
                    for (File f : files) {
                        if (f.isFile()) {
                            String name = f.getName();
                            // Only the last extension is removed: "zh-CN.json" becomes "zh-CN" and
                            // "a.b.json" becomes "a.b". A name with no dot is kept as it is.
                            int dotIndex = name.lastIndexOf(".");
                            if (dotIndex >= 0) {
                                name = name.substring(0, dotIndex);
                            }
                            fileNames.add(name);
                        }
                    }
                    callbackBundle.putStringArrayList("i18n_files", fileNames);
                }
            } catch (Exception e) {
                SdkLogger.error(logTag, "Cannot get i18n for package = " + pkg, e);
            }
        } else {
            SdkLogger.error(logTag, "Cannot get i18n for package = " + pkg);
        }
        return callbackBundle;
    }

    /**
     * "result" is false for invalid attribute JSON, an empty package or uri, a missing file, or an
     * EXIF failure. It is true after a successful save. When the package is not cached, the bundle
     * has no "result" key at all. The JSON is parsed before the argument check, so a bad JSON
     * string is reported first.
     */
    private Bundle setExifInfo(Bundle bundle) {
        Bundle callBackBundle = new Bundle();
        String pkg = bundle.getString("package");
        String path = bundle.getString("uri");
        String attributesJsonStr = bundle.getString("attributes");

        ExifAttributes attributes;
        try {
            attributes =
                    new JsonExifAttributes(new JSONObject(attributesJsonStr));
        } catch (JSONException e) {
            SdkLogger.error(logTag, "parse attributes error : " + e);
            callBackBundle.putBoolean("result", false);
            return callBackBundle;
        }

        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path)) {
            SdkLogger.error(logTag, "set exif info error , pkg :" + pkg + " , path : " + path);
            callBackBundle.putBoolean("result", false);
            return callBackBundle;
        }

        CacheEntry cardPackage = CacheStorage.getInstance(getContext()).getCache(pkg);
        if (cardPackage != null) {
            File file = cardPackage.getResourceFile(path);
            if (!file.exists()) {
                callBackBundle.putBoolean("result", false);
                SdkLogger.error(logTag, "set exif info error , file not exists for pkg :" + pkg + " , path : " + path);
                return callBackBundle;
            }

            String realPath = file.getAbsolutePath();
            try {
                // Every attribute is set in memory first. saveAttributes then writes them all into
                // the file, and any failure from either step lands in the catch below.
                ExifInterface exifInterface = new ExifInterface(realPath);
                for (String key : attributes.keys()) {
                    exifInterface.setAttribute(key, attributes.getString(key));
                }
                exifInterface.saveAttributes();
                callBackBundle.putBoolean("result", true);
            } catch (Exception e) {
                SdkLogger.error(logTag, "Fail to set exif info by " + path, e);
                callBackBundle.putBoolean("result", false);
            }

        }
        return callBackBundle;
    }
}
