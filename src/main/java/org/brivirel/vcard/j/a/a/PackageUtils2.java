/*
 * Builds and splits card identifiers of the form package + card marker + appId + ":" + path,
 * checks that card and app certificates match, and launches pages from bridge requests. The split
 * helpers treat only names containing the marker as card ids and otherwise return their input
 * unchanged, or "" for the last segment. verifySignature finds the pair of certificate files,
 * using the app's private "signature" directory, and passes them to compareSignatures, which
 * throws CacheMissingException on mismatch, read failure or a missing file. openHapPackage builds
 * a VIEW intent for this app from a request, using buildExtras and getPageFromUri, and lets
 * KeyguardHelper start it after unlock.
 */
package org.brivirel.vcard.j.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeCall;
import org.brivirel.vcard.bridge.KeyguardHelper;
import org.brivirel.vcard.cache.CacheMissingException;
import org.brivirel.vcard.cache.a.HybridMessage;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.runtime.HapEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtils2 {
    /**
     * Source packages that buildExtras copies into the HAP_PACKAGE extra; any other source is
     * dropped.
     */
    public static final List<String> servicePackages = new ArrayList<String>() {
        {
            add("com.vivo.service.center");
            add("com.quickapp.center");
        }
    };

    public static boolean isVivoCardPackage(String packageName) {
        // Null and empty names are never card ids.
        return !TextUtils.isEmpty(packageName) && packageName.contains("_vivo_card_");
    }

    public static AppInfoParser parseAppInfo(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                return AppInfoParser.fromJson(json);
            } catch (JSONException e) {
                CardLogger.error("PackageUtils", "app info parse content fail.", e);
            }
        }

        // Returned for empty content and for content that is not valid JSON.
        return null;
    }

    public static String getPackagePart(String packageName) {
        // Keeps the text before the first ':'. For example, pkg + marker + "7:/a" gives pkg +
        // marker + "7".
        return isVivoCardPackage(packageName) ? packageName.split(":")[0] : packageName;
    }

    public static String getPathPart(String name) {
        // The limit of -1 keeps a trailing empty part, so a card id ending in ':' gives "". Only
        // the text between the first and second ':' is returned.
        return isVivoCardPackage(name) ? (name.contains(":") ? name.split(":", -1)[1] : "") : name;
    }

    public static String combine(String packageName, String path) {
        // The parts are joined without checking for ':' inside either one, which would change how
        // getPathPart splits the result.
        return packageName + ":" + path;
    }

    // Format: <packageName>_vivo_card_<appId>:<path>
    public static String buildCardId(String appId, String packageName, String path) {
        return combine(packageName + "_vivo_card_" + appId, path);
    }

    public static String buildCardName(String packageName, String appId) {
        // This is the same string as the card part of buildCardId, without the path.
        return packageName + "_vivo_card_" + appId;
    }

    public static String stripCardSuffix(String appId) {
        // Keeps the text before the first marker, so pkg + marker + "7:/a" gives pkg.
        return isVivoCardPackage(appId) ? appId.substring(0, appId.indexOf("_vivo_card_")) : appId;
    }

    /**
     * Drops everything from the first ':' on and takes the text after the last '_'. "a.b" + marker +
     * "12:/main" gives "12". Non-card names give "".
     */
    public static String getLastSegment(String cardId) {
        String appId = "";
        if (isVivoCardPackage(cardId)) {
            int colon = cardId.indexOf(':');
            String head = colon >= 0 ? cardId.substring(0, colon) : cardId;
            appId = head.substring(head.lastIndexOf('_') + 1);
        }

        return appId;
    }

    public static void verifySignature(Context context, String name, File cardCertFile) throws CacheMissingException {
        File appCertFile = null;
        // For a card name, the file passed in is the app side, and the app's certificate stored
        // under the bare package name becomes the card side.
        if (isVivoCardPackage(name)) {
            String cardName = stripCardSuffix(name);
            File signatureFile = new File(context.getDir("signature", 0), cardName);
            appCertFile = cardCertFile;
            cardCertFile = signatureFile;
        } else {
            // For a plain package name, any stored certificate whose file name starts with that
            // package plus the marker counts; the first listed match is used, and File.list gives
            // no order.
            String[] cardNames = context.getDir("signature", 0).list(new FilenameFilter() {
                public boolean accept(File dir, String fileName) {
                    return fileName.startsWith(name + "_vivo_card_");
                }
            });
            // File.list returns null when the directory cannot be read, and in that case no
            // comparison is made.
            if (cardNames != null && cardNames.length > 0) {
                appCertFile = new File(context.getDir("signature", 0), cardNames[0]);
            }
        }

        // When either file is missing, this returns quietly, whereas a direct call to
        // compareSignatures would throw code 107.
        if (cardCertFile != null && appCertFile != null && cardCertFile.exists() && appCertFile.exists()) {
            compareSignatures(cardCertFile, appCertFile);
        }

    }

    public static boolean compareSignatures(File cardCert, File appCert) throws CacheMissingException {
        if (cardCert != null && cardCert.exists() && appCert != null && appCert.exists()) {
            try {
                // The two certificates match only when their byte arrays from
                // HybridMessage.readCertificate are equal.
                boolean same = Arrays.equals(HybridMessage.readCertificate(cardCert), HybridMessage.readCertificate(appCert));
                if (!same) {
                    throw new CacheMissingException(205, "Signature cert compare failed,please make sure that the signature of Card and App is same.");
                } else {
                    return same;
                }
            } catch (IOException e) {
                throw new CacheMissingException(201, "Load existed package file certificate failed", e);
            }
        } else {
            throw new CacheMissingException(107, "Failed to compare card and app signature files,signature file not exist.");
        }
    }

    public static boolean openHapPackage(Context context, HapEngine hapEngine, BridgeCall.Request request) {
        android.content.Intent intent = new Intent();
        // The target package limits intent resolution to this app's own activities.
        intent.setPackage(context.getPackageName());
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(request.getUrl()));
        intent.putExtras(buildExtras(request));
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String page = getPageFromUri(Uri.parse(request.getUrl()));
        // EXTRA_MODE 4 is added only for a page other than "/" whose launch mode is null or lacks
        // "standard".
        if (!"/".equals(page)) {
            if (request.getLaunchMode() != null && request.getLaunchMode().contains("standard")) {
                CardLogger.debug("PackageUtils", "openHapPackage  standard:" + request.getPageName());
            } else {
                CardLogger.debug("PackageUtils", "openHapPackage  clearTask:" + request.getPageName());
                intent.putExtra("EXTRA_MODE", 4);
            }
        }

        // The result comes from KeyguardHelper, which gets the engine's host id and package.
        return KeyguardHelper.getInstance().openActivityAfterUnlock(context, intent, hapEngine.getHostId(), hapEngine.getPackage());
    }

    private static android.os.Bundle buildExtras(BridgeCall.Request request) {
        android.os.Bundle bundle = new Bundle();

        try {
            Map<String, String> extras = request.getExtras();
            // The __SRC__ extra holds JSON. A missing packageName key or malformed JSON throws
            // JSONException, and the method then returns the bundle as built so far.
            if (extras != null && extras.get("__SRC__") != null) {
                String src = extras.get("__SRC__");
                JSONObject srcJsonObject = new JSONObject(src);
                String packageName = srcJsonObject.getString("packageName");
                if (servicePackages.contains(packageName)) {
                    bundle.putString("HAP_PACKAGE", packageName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    private static String getPageFromUri(Uri uri) {
        StringBuilder sb = new StringBuilder();
        List segments = uri.getPathSegments();
        String page;
        // The first path segment is skipped, so "/app/pages/detail" yields "/pages/detail".
        if (segments.size() > 1) {
            for (int i = 1; i < segments.size(); ++i) {
                sb.append('/');
                sb.append((String) segments.get(i));
            }

            page = sb.toString();
            CardLogger.debug("PackageUtils", " getPage:" + page);
        } else {
            // With one segment or none, the page comes from this query parameter and falls back to
            // "/".
            page = uri.getQueryParameter("___PARAM_PAGE_NAME___");
            if (TextUtils.isEmpty(page)) {
                CardLogger.debug("PackageUtils", " getPage default");
                page = "/";
            } else {
                CardLogger.debug("PackageUtils", " getPage = " + page);
            }
        }

        return page;
    }

    public static boolean isValidCardId(String cardId) {
        // pkg + marker + "7:/main" passes, while pkg + marker + "7" fails because its path part is
        // empty.
        return !TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(getPathPart(cardId)) && !TextUtils.isEmpty(getLastSegment(cardId)) && !TextUtils.isEmpty(stripCardSuffix(cardId));
    }
}
