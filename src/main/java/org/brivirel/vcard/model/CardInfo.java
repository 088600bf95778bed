package org.brivirel.vcard.model;

import org.brivirel.vcard.stat.SourceInfo;
import org.json.JSONObject;

/**
 * One card a package's manifest declares under router.cards: its name, the path it is reached
 * by and the versions it carries.
 */
public class CardInfo extends RoutableInfo {
    private String name;
    private String path;
    private int versionCode;
    private int minPlatformVersion;
    private String host;
    private int hostVersionCode;
    private SourceInfo source;

    /**
     * A card without its own "path" is reached as "/" + name, and one without its own
     * minPlatformVersion takes the package's. Every card has the version of its package.
     */
    static CardInfo fromJson(String name, JSONObject json, int versionCode, int minPlatformVersion) {
        CardInfo card = new CardInfo();
        card.name = name;
        card.path = json.optString("path", "/" + name);
        card.versionCode = versionCode;
        card.minPlatformVersion = json.optInt("minPlatformVersion", minPlatformVersion);
        return card;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getMinPlatformVersion() {
        return minPlatformVersion;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHostVersionCode(int hostVersionCode) {
        this.hostVersionCode = hostVersionCode;
    }

    public void setSource(SourceInfo source) {
        this.source = source;
    }
}
