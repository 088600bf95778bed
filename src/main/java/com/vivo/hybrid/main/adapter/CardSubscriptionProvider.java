package com.vivo.hybrid.main.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.card.CardHttpUtils;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.a.CardSubscriptionService;
import org.brivirel.model.BaseAppInfo;

public class CardSubscriptionProvider implements CardSubscriptionService {
    /**
     * Runtime context captured at construction; version lookups, content queries and activity
     * starts use it instead of the methods' context parameter, which only addCard's reporting
     * uses.
     */
    private Context context;
    /**
     * Keyed by the card URI string exactly as passed; entries are updated in place when their id
     * is refetched.
     */
    private Map<String, CacheEntry> cardCache = new ConcurrentHashMap<String, CacheEntry>();

    public CardSubscriptionProvider() {
        context = org.brivirel.runtime.Runtime.getInstance().getContext();
    }

    // 3: not supported or no card id, 2: already added, 1: not added yet
    @Override
    public int checkState(Context context, BaseAppInfo appInfo, String uri) {
        // The version check comes first, so an old hiboard returns 3 without any card id lookup or
        // network fetch.
        if (PackageUtils2.getVersionCode(this.context, "com.vivo.hiboard") < 30000) {
            Logger.error("CardSubscriptionProviderImpl", "checkState hiboard not surpport");
            return 3;
        }

        int cardId = getCardId(appInfo, uri);
        Logger.info("CardSubscriptionProviderImpl", "checkState cardId:" + cardId);

        if (cardId <= 0) {
            return 3;
        } else if (isCardInHiboard(cardId)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public boolean addCard(Context context, BaseAppInfo appInfo, String uri) {
        int cardId = getCardId(appInfo, uri);
        int result;
        Map<String, String> reportParams = new HashMap<String, String>();
        // Without appInfo the package fields are omitted, while card_uri and card_ID are always
        // sent, card_ID being "0" when lookup failed.
        if (appInfo != null) {
            reportParams.put("app_package", appInfo.getPackage());
            reportParams.put("rpk_package_version", Integer.toString(appInfo.getVersionCode()));
        }
        reportParams.put("card_uri", uri);
        reportParams.put("card_ID", Integer.toString(cardId));

        if (cardId <= 0) {
            Logger.error("CardSubscriptionProviderImpl", "addCard cardID illegal cardUri:" + uri);
            result = -1;
        } else if (isCardInHiboard(cardId)) {
            Logger.debug("CardSubscriptionProviderImpl", "addCard alreadyInHiboard:" + uri);
            result = 1;
        } else {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("vivocard://details/" + cardId));
                intent.setPackage("com.vivo.hiboard");
                intent.putExtra("come_from", this.context.getPackageName());
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                // Activity, and Android refuses to start an activity from such a context without
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                result = 2;
                Logger.debug("CardSubscriptionProviderImpl",
                        "addCard with FLAG_ACTIVITY_NEW_TASK:" + cardId + "  source:" + this.context.getPackageName());
            } catch (Exception e) {
                Logger.warn("CardSubscriptionProviderImpl", "addCard with FLAG_ACTIVITY_NEW_TASK e:", e);
                result = -2;
            }
        }

        reportParams.put("result", Integer.toString(result));
        Logger.info("CardSubscriptionProviderImpl", "addCard reportParams:" + reportParams);
        StatisticsReporter.reportEvent(context, "00033|022", reportParams, true);
        return result > 0;
    }

    /**
     * Any matching row counts as present; a failed query yields false, so addCard would then go on
     * to launch the add intent.
     */
    private boolean isCardInHiboard(int cardId) {
        boolean exist = false;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.vivo.hiboard/cards");
        String selection = "type=?";
        String[] selectionArgs = {Integer.toString(cardId)};
        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
        } catch (Exception e) {
            Logger.warn("CardSubscriptionProviderImpl", "alreadyInHiboard e:", e);
            exist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.info("CardSubscriptionProviderImpl",
            "alreadyInHiboard cardId:" + cardId + " exist:" + exist);
        return exist;
    }

    // Returns the cached card id while it is younger than five minutes, else fetches it again
    private int getCardId(BaseAppInfo appInfo, String cardUri) {
        CacheEntry cache = cardCache.get(cardUri);
        if (cache == null) {
            if (cardUri.startsWith("hap://")) {
                cache = new CacheEntry(cardUri);
                if (TextUtils.isEmpty(cache.getPkgName())) {
                    Logger.error("CardSubscriptionProviderImpl", "getCardId isEmpty cardUri:" + cardUri);
                    return 0;
                }
            } else if (appInfo != null) {
                cache = new CacheEntry(appInfo, cardUri);
            } else {
                Logger.error("CardSubscriptionProviderImpl", "getCardId isEmpty appInfo");
                return 0;
            }

            // Stored before fetching; its time stays 0 until setCardId runs, which is why new
            // entries skip the age check and fetch.
            cardCache.put(cardUri, cache);
        } else if (TextUtils.isEmpty(cache.getPkgName()) || TextUtils.isEmpty(cache.getPath())) {
            Logger.error("CardSubscriptionProviderImpl", "getCardId isEmpty cardUri:" + cardUri);
            return 0;
        } else if (System.currentTimeMillis() - cache.getTime() < 300000L) {
            Logger.debug("CardSubscriptionProviderImpl",
                "getCardId invoke too frequent cardUri:"
                   + cardUri + "  .return cache:"
                   + cache.getCardId());
            return cache.getCardId();
        }

        int cardId = CardHttpUtils.fetchCardId(
                context,
                cache.getPkgName(),
                cache.getPath());
        // Any fetched id, including 0 or a negative one, is cached with a fresh timestamp, so a
        // failed lookup keeps returning that value for five minutes.
        cache.setCardId(cardId);
        return cardId;
    }

    /**
     * Package and path are set only in the constructors; the id and its fetch time change together
     * under the entry's own lock, so a reader never pairs a new id with an old time.
     */
    private static class CacheEntry {
        private String pkgName;
        private String path;
        private int cardId;
        private long time;

        /**
         * The first path segment becomes the package and the rest becomes the path. An empty uri,
         * or one with no path segments, leaves both null.
         */
        private CacheEntry(String uri) {
            if (!TextUtils.isEmpty(uri)) {
                Uri parsedUri = Uri.parse(uri);
                List<String> segments = parsedUri.getPathSegments();
                if (segments.isEmpty()) {
                    return;
                }
                this.pkgName = segments.get(0);
                this.path = buildPath(segments);
            }
        }

        private CacheEntry(BaseAppInfo appInfo, String uri) {
            this.path = uri;
            this.pkgName = appInfo.getPackage();
        }

        /**
         * For segments [com.example.demo, page, detail] this returns "/page/detail"; a single
         * segment gives "/".
         */
        private String buildPath(List<String> segments) {
            if (segments.size() > 1) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < segments.size(); i++) {
                    sb.append('/');
                    sb.append(segments.get(i));
                }
                return sb.toString();
            }
            return "/";
        }

        private int getCardId() {
            synchronized (this) {
                return cardId;
            }
        }

        private void setCardId(int cardId) {
            synchronized (this) {
                this.time = System.currentTimeMillis();
                this.cardId = cardId;
            }
        }

        private long getTime() {
            synchronized (this) {
                return time;
            }
        }

        private String getPkgName() {
            return pkgName;
        }

        private String getPath() {
            return path;
        }
    }
}
