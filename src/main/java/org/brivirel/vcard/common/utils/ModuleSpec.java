package org.brivirel.vcard.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeRequest;
import org.brivirel.vcard.bridge.CardUrl;
import org.brivirel.vcard.bridge.KeyguardHelper;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RenderException;

/**
 * Opens the url of a card view: a page of the card's package goes onto the view's pages, a web
 * address opens in the system's browser once the device is unlocked.
 */
public class ModuleSpec {
    private static final String TAG = "ModuleSpec";
    /** The action type of a link that replaces the current page. */
    public static final int ACTION_REPLACE = 1;

    public static void push(PageManager pageManager, CardUrl url) throws RenderException {
        pageManager.push(buildPage(pageManager, url));
    }

    public static void replace(PageManager pageManager, CardUrl url) throws RenderException {
        pageManager.replace(buildPage(pageManager, url));
    }

    private static Page buildPage(PageManager pageManager, CardUrl url) throws RenderException {
        if (!(url instanceof CardUrl.PackageUrl)) {
            throw new RenderException("Not a page of a card package: " + url);
        }
        CardUrl.PackageUrl packageUrl = (CardUrl.PackageUrl) url;
        Uri uri = Uri.parse(url.getUri());
        String query = uri.getEncodedQuery();
        String pageUri = TextUtils.isEmpty(query) ? packageUrl.getCardPath()
                : packageUrl.getCardPath() + "?" + query;
        BridgeRequest request = new BridgeRequest.Builder()
                .setPackage(packageUrl.getPackage())
                .setUri(pageUri)
                .build();
        return pageManager.buildPage(request);
    }

    /**
     * A link of a component: true when it was opened here.
     */
    public static boolean handleUrl(Context context, PageManager pageManager, int actionType, CardUrl url) {
        if (url == null || TextUtils.isEmpty(url.getUri())) {
            return false;
        }
        if (url instanceof CardUrl.PackageUrl && pageManager != null) {
            try {
                if (actionType == ACTION_REPLACE) {
                    replace(pageManager, url);
                } else {
                    push(pageManager, url);
                }
                return true;
            } catch (RenderException e) {
                CardLogger.error(TAG, "open page failed: " + url, e);
                return false;
            }
        }
        String scheme = Uri.parse(url.getUri()).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.getUri()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String pkg = pageManager == null || pageManager.getAppInfo() == null ? null
                    : pageManager.getAppInfo().getPackage();
            return KeyguardHelper.getInstance().openActivityAfterUnlock(context, intent, null, pkg);
        }
        return false;
    }
}
