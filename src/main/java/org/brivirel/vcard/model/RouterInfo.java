package org.brivirel.vcard.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The manifest's router: the cards of the package, by name.
 */
public class RouterInfo {
    private final Map<String, CardInfo> cards = new LinkedHashMap<>();

    static RouterInfo fromJson(JSONObject json, int versionCode, int minPlatformVersion) {
        RouterInfo router = new RouterInfo();
        JSONObject cards = json == null ? null : json.optJSONObject("cards");
        if (cards != null) {
            java.util.Iterator<String> names = cards.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject card = cards.optJSONObject(name);
                if (card != null) {
                    router.cards.put(name,
                            CardInfo.fromJson(name, card, versionCode, minPlatformVersion));
                }
            }
        }
        return router;
    }

    /**
     * The card reached by the path, with or without its leading "/"; null when none is.
     */
    public CardInfo getCardInfo(String path) {
        if (path == null) {
            return null;
        }
        String wanted = path.startsWith("/") ? path : "/" + path;
        for (CardInfo card : cards.values()) {
            String cardPath = card.getPath();
            if (wanted.equals(cardPath.startsWith("/") ? cardPath : "/" + cardPath)) {
                return card;
            }
        }
        return null;
    }
}
