/*
 * Exposes a card's manifest and signature to permitted callers through call(), while the query,
 * insert, update, delete and type methods do no work. call checks the caller's UID and dispatches
 * on the method name. For either method, the extras "hostId", "appId" and "path" select a
 * HapEngine whose key is looked up in CacheManager2. A found result is returned under "content",
 * and a missing or invalid input gives an empty bundle. A null return means the caller was
 * refused.
 */
package com.vivo.hybrid.sub.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.card.hybridcard.util.CardUtils;

import java.nio.charset.StandardCharsets;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.cache.CardCache;
import org.brivirel.vcard.runtime.HapEngine;

public class CardProvider extends ContentProvider {

    private final String tag = CardProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        //提供APP信息，没啥需要初始化的
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder) {
        //接口暂不用
        return null;
    }

    @Override
    public String getType(Uri uri) {
        //接口暂不用
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection,
            String[] selectionArgs) {

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Refused callers get null, while valid callers with bad input get an empty bundle, so the
        // two cases can be told apart.
        if (!CardUtils.isUidAllowed(getContext(), Binder.getCallingUid())) {
            CardLogger.warn(tag, "Call method " + method + " failed, caller not permitted");
            return null;
        }
        try {
            if ("getManifestContent".equals(method)) {
                return buildManifestContent(extras);
            } else if ("getSignatureInfo".equals(method)) {
                return buildSignatureInfo(extras);
            }
        } catch (Exception e) {
            CardLogger.error(tag, "call method failed, method = " + method);
        }
        return super.call(method, arg, extras);
    }

    private Bundle buildSignatureInfo(Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras == null) {
            CardLogger.error(tag, "Get signature info failed, extras is null.");
            return bundle;
        }

        String appId = extras.getString("appId");
        String hostId = extras.getString("hostId");
        String path = extras.getString("path");
        // All three extras must be non-empty, since together they identify the engine whose key is
        // looked up.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(hostId) || TextUtils.isEmpty(path)) {
            CardLogger.error(tag,
                    "Get signature info failed, hostId = " + hostId + ", appId = " + appId
                            + ", path = " + path);
            return bundle;
        }

        HapEngine hapEngine = HapEngine.getInstance(hostId, appId, path);
        String hapEngineKey = hapEngine.getHapEngineKey();
        String sigInfo = org.brivirel.vcard.cache.CacheManager2.getInstance(getContext()).getSignature(hapEngineKey);
        // A missing signature leaves the bundle without "content" instead of returning null.
        if (!TextUtils.isEmpty(sigInfo)) {
            bundle.putString("content", sigInfo);
        } else {
            CardLogger.error(tag, "Get signature info failed, hapEngine = " + hapEngine);
        }

        return bundle;
    }

    private Bundle buildManifestContent(Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras == null) {
            CardLogger.error(tag, "Get manifest content failed, extras is null.");
            return bundle;
        }

        String appId = extras.getString("appId");
        String hostId = extras.getString("hostId");
        String path = extras.getString("path");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(hostId) || TextUtils.isEmpty(path)) {
            CardLogger.error(tag,
                    "Get manifest content failed, hostId = " + hostId + ", appId = " + appId
                            + ", path = " + path);
            return bundle;
        }

        HapEngine hapEngine = HapEngine.getInstance(hostId, appId, path);
        String hapEngineKey = hapEngine.getHapEngineKey();

        // The cast expects the cache stored under this key to be a CardCache, and a null result is
        // handled below.
        CardCache cardCache = (CardCache) org.brivirel.vcard.cache.CacheManager2.getInstance(getContext()).getCache(hapEngineKey);
        if (cardCache != null) {
            String manifestContent = cardCache.getManifestContent();
            if (!TextUtils.isEmpty(manifestContent)) {
                // The limit is 102400 bytes of UTF-8, not characters. For example, 40,000 Chinese
                // characters at 3 bytes each make 120,000 bytes, which exceeds the limit even
                // though the character count is lower.
                if (manifestContent.getBytes(StandardCharsets.UTF_8).length > 1024 * 100) {
                    CardLogger.error(tag,
                            "Card's manifest is too large! Size limit is 100k, hapEngine = "
                                    + hapEngine);
                } else {
                    bundle.putString("content", manifestContent);
                }
            } else {
                CardLogger.error(tag, "Cannot get card manifest, hapEngine = " + hapEngine);
            }
        } else {
            CardLogger.error(tag, "Cannot get card cache for package = " + hapEngine);
        }

        return bundle;
    }

}
