/*
 * Turns a card URI into a numeric card id and checks through a content provider whether a card of
 * that id already exists in the host package. It then either reports that state or opens the
 * host's card details screen so the card can be added. checkState first gates on the host's
 * version code and maps the outcome to codes 1 to 3, while verify tries to add the card and always
 * sends a statistics event carrying its result. Both go through resolveCardId, which caches one
 * entry per URI string and reuses its id for five minutes.
 */
package org.dornetor.vivo.main.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.PackageUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dornetor.installer.AppInstaller;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.card.CardIdFetcher;

/**
 * 桌面卡片实现类
 */
public class CardSubscriptionProvider implements AppInstaller {
    /**
     * Keyed by the raw card URI string; entries are never removed. A lookup that returns 0 before
     * the put is not stored, so it is retried on the next call.
     */
    private Map<String, CachedCard> cardCache = new ConcurrentHashMap<>();
    private Context context;

    public CardSubscriptionProvider() {
        // Every query and launch uses this runtime context; the ctx arguments are used only for
        // the statistics report in verify.
        context = Runtime.getInstance().getContext();
    }

    private boolean isInHiboard(int cardId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.vivo.hiboard/cards");
        boolean alreadyInHiboard = false;
        Cursor cursor = null;
        try {
            // Matches rows whose type column equals the card id, so card id 42 queries with
            // selection type=? and argument "42". A query exception is logged and read as not
            // present.
            cursor = resolver.query(uri, null, "type=?", new String[]{Integer.toString(cardId)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                alreadyInHiboard = true;
            }
        } catch (Exception e) {
            SdkLogger.error("CardSubscriptionProviderImpl", "alreadyInHiboard e:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        SdkLogger.info("CardSubscriptionProviderImpl", "alreadyInHiboard cardId:" + cardId + " exist:" + alreadyInHiboard);
        return alreadyInHiboard;
    }

    @Override
    public int checkState(Context ctx, AppInfo appInfo, String cardUri) {
        // Runs before any id lookup, so on a host below 30000 no card id is fetched or cached.
        int versionCode = PackageUtils2.getVersionCode(context, "com.vivo.hiboard");
        if (versionCode < 30000) {
            SdkLogger.error("CardSubscriptionProviderImpl", "checkState hiboard not surpport");
            return 3;
        }

        int cardId = resolveCardId(appInfo, cardUri);
        SdkLogger.info("CardSubscriptionProviderImpl", "checkState cardId:" + cardId);
        if (cardId <= 0) {
            // 表示获取cardId失败
            return 3;
        } else {
            boolean alreadyInHiboard = isInHiboard(cardId);
            if (alreadyInHiboard) {
                // 表示卡片已经添加到hiboard
                return 2;
            } else {
                // 表示卡片未添加到hiboard
                return 1;
            }
        }
    }

    @Override
    public boolean verify(Context ctx, AppInfo appInfo, String cardUri) {
        // Outcome codes are -1 for no card id, 1 for already added, 2 for the details screen
        // launched and -2 for a failed launch. Only the positive codes make the method return
        // true, so a card that is already added counts as success.
        int result = -1;
        int cardId = resolveCardId(appInfo, cardUri);
        Map<String, String> reportParams = new HashMap<String, String>();
        if (appInfo != null) {
            reportParams.put("app_package", appInfo.getPackage());
            reportParams.put("rpk_package_version", Integer.toString(appInfo.getVersionCode()));
        }

        reportParams.put("card_uri", cardUri);
        // Recorded even when the lookup failed, in which case the report carries 0.
        reportParams.put("card_ID", Integer.toString(cardId));
        if (cardId <= 0) {
            // 表示获取cardId失败
            SdkLogger.error("CardSubscriptionProviderImpl", "addCard cardID illegal cardUri:" + cardUri);
            result = -1;
        } else {
            boolean alreadyInHiboard = isInHiboard(cardId);
            if (alreadyInHiboard) {
                // 表示卡片已经添加到hiboard
                SdkLogger.debug("CardSubscriptionProviderImpl", "addCard alreadyInHiboard:" + cardUri);
                result = 1;
            } else {
                // 表示卡片未添加到hiboard
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vivocard://details/" + cardId));
                    intent.setPackage("com.vivo.hiboard");
                    intent.putExtra("come_from", context.getPackageName());
                    // NEW_TASK lets the launch work from the runtime-supplied context, which
                    // Android requires when the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    SdkLogger.debug("CardSubscriptionProviderImpl", "addCard with FLAG_ACTIVITY_NEW_TASK:" + cardId + "  source:" + context.getPackageName());
                    result = 2;
                } catch (Exception e) {
                    SdkLogger.error("CardSubscriptionProviderImpl", "addCard with FLAG_ACTIVITY_NEW_TASK e:", e);
                    result = -2;
                }
            }
        }

        reportParams.put("result", Integer.toString(result));
        SdkLogger.info("CardSubscriptionProviderImpl", "addCard reportParams:" + reportParams);
        StatisticsReporter.reportEvent(ctx, "00033|022", reportParams, true);
        return result > 0;
    }

    private int resolveCardId(AppInfo appInfo, String cardUri) {
        CachedCard cachedCard = cardCache.get(cardUri);
        if (cachedCard == null) {
            if (cardUri.startsWith("hap://")) {
                cachedCard = new CachedCard(cardUri);
                if (TextUtils.isEmpty(cachedCard.getCardUri())) {
                    SdkLogger.error("CardSubscriptionProviderImpl", "getCardId isEmpty cardUri:" + cardUri);
                    return 0;
                }
            } else {
                if (appInfo == null) {
                    SdkLogger.error("CardSubscriptionProviderImpl", "getCardId isEmpty appInfo");
                    return 0;
                }
                cachedCard = new CachedCard(appInfo, cardUri);
            }
            cardCache.put(cardUri, cachedCard);
        } else {
            if (TextUtils.isEmpty(cachedCard.getCardUri()) || TextUtils.isEmpty(cachedCard.getPath())) {
                SdkLogger.error("CardSubscriptionProviderImpl", "getCardId isEmpty cardUri:" + cardUri);
                return 0;
            }
            // An id fetched at 1,000,000 ms is returned to a call at 1,200,000 ms, since 200,000
            // is under the 300,000 ms window; a call at 1,400,000 ms fetches again. A fetched 0 is
            // reused the same way.
            long timeLen = System.currentTimeMillis() - cachedCard.getTimestamp();
            if (timeLen < 5 * 60 * 1000) {
                SdkLogger.debug("CardSubscriptionProviderImpl", "getCardId invoke too frequent cardUri:" + cardUri + "  .return cache:" + cachedCard.getCardId());
                return cachedCard.getCardId();
            }
        }
        int cardId = CardIdFetcher.fetchCardId(context, cachedCard.getCardUri(), cachedCard.getPath());
        // Stamps the time together with the id, which opens the next five-minute window.
        cachedCard.updateCardId(cardId);
        return cardId;
    }

    /**
     * cardId and timestamp are read and written under the instance lock, as the entry sits in a
     * concurrent map. cardUri and path are set only in the constructors.
     */
    private static class CachedCard {
        private long timestamp;
        private int cardId;
        // 卡片所属的包名
        private String cardUri;
        // 资源的路径
        private String path;

        /**
         * Leaves both fields null for an empty URI or one with no path segments; resolveCardId
         * detects this through an empty getCardUri.
         */
        private CachedCard(String fullUri) {
            if (TextUtils.isEmpty(fullUri)) {
                return;
            }
            Uri uri = Uri.parse(fullUri);
            List<String> segments = uri.getPathSegments();
            if (segments.isEmpty()) {
                return;
            }
            cardUri = segments.get(0);
            path = buildPath(segments);
        }

        private CachedCard(AppInfo appInfo, String cardUri) {
            this.path = cardUri;
            this.cardUri = appInfo.getPackage();
        }

        private String buildPath(List<String> segments) {
            if (segments.size() > 1) {
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i < segments.size(); i++) {
                    builder.append('/');
                    builder.append(segments.get(i));
                }
                return builder.toString();
            }
            return "/";
        }

        private int getCardId() {
            synchronized (this) {
                return cardId;
            }
        }

        private void updateCardId(int cardId) {
            synchronized (this) {
                timestamp = System.currentTimeMillis();
                this.cardId = cardId;
            }
        }

        private long getTimestamp() {
            synchronized (this) {
                return timestamp;
            }
        }

        private String getCardUri() {
            return cardUri;
        }

        private String getPath() {
            return path;
        }
    }
}
