/*
 * Decides whether a requested resource path falls outside the file list registered for a package
 * or for one of its cards. Metadata per package and file sets per "package" or "package-card" key
 * live in static concurrent maps shared by all callers. putFiles fills the file sets, and
 * removeCard drops a package's metadata and sets. A path counts as invalid only when it is empty,
 * when a registered file set for the matching card lacks it, or when a non-default card matches it
 * without a stream mirror.
 */
package org.brivirel.vcard.cache;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.brivirel.vcard.distribution.AppDistributionMeta;
import org.brivirel.vcard.model.CardInfo;

public class PackageFilesValidator {

    private static ConcurrentMap<String, AppDistributionMeta> cardMetas =
            new ConcurrentHashMap<>();
    private static ConcurrentMap<String, Set<String>> filesByCard = new ConcurrentHashMap<>();

    public static void putFiles(String packageName, String cardPackage, Set<String> files) {
        filesByCard.put(buildKey(packageName, cardPackage), files);
    }

    public static boolean isInvalidPath(String packageName, String path) {
        return PackageFilesValidator.isInvalidResource(packageName, null, path);
    }

    public static boolean isInvalidResource(String packageName, String cardPackage, String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        AppDistributionMeta meta = cardMetas.get(packageName);
        if (meta == null) {
            Log.w("StreamPackageFilesValidator",
                    "isInvalidResource: AppDistributionMeta is null");
            // A package with no metadata is treated as having every path valid.
            return false;
        }

        // Strips one leading slash, so "/pages/a.js" becomes "pages/a.js" to match the stored
        // entries.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if (TextUtils.isEmpty(cardPackage)) {
            List<CardInfo> cards = meta.getCards();
            if (cards == null || cards.isEmpty()) {
                return isFileExcluded(packageName, null, path);
            }

            // The default card is remembered and checked only if no non-default card matches the
            // path.
            CardInfo defaultCard = null;
            List<CardInfo> streamCards = meta.getStreamCards();
            for (CardInfo card : cards) {
                if (card.isDefault()) {
                    defaultCard = card;
                    continue;
                }
                if (card.matchesPath(path)) {
                    boolean existMirror = false;
                    for (CardInfo mirror : streamCards) {
                        if (mirror.getName().equals(card.getName())) {
                            existMirror = true;
                            break;
                        }
                    }
                    if (existMirror) {
                        return isFileExcluded(packageName, card.getName(), path);
                    }
                    return true;
                }
            }
            if (defaultCard != null) {
                return isFileExcluded(packageName, defaultCard.getName(), path);
            }
        } else {
            // With an explicit card, its files are checked only when it is the default or its path
            // matches; otherwise the answer is valid.
            CardInfo card = meta.getCard(cardPackage);
            if (card != null && (card.isDefault() || card.matchesPath(path))) {
                return isFileExcluded(packageName, cardPackage, path);
            }
        }
        return false;
    }

    private static boolean isFileExcluded(String packageName, String key, String path) {
        Set<String> files = filesByCard.get(buildKey(packageName, key));
        // With no registered set the path counts as valid; only a known set that lacks the path
        // excludes it.
        return files != null && !files.contains(path);
    }

    public static void removeCard(String packageName) {
        cardMetas.remove(packageName);
        Set<String> keys = filesByCard.keySet();
        if (keys != null && !keys.isEmpty()) {
            // ConcurrentHashMap's key-set iterator allows removal during iteration without
            // ConcurrentModificationException.
            for (String key : keys) {
                if (key.equals(packageName) || key.startsWith(packageName + "-")) {
                    filesByCard.remove(key);
                }
            }
        }
    }

    /**
     * For example ("app", "card") gives "app-card", and ("app", null) gives "app".
     */
    private static String buildKey(String packageName, String cardPackage) {
        String key = packageName;
        if (!TextUtils.isEmpty(cardPackage)) {
            key += "-" + cardPackage;
        }
        return key;
    }
}
