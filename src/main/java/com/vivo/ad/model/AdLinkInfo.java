package com.vivo.ad.model;

/**
 * A link an ad opens: its url, deep link, the app it points at, the texts and click flags shown
 * for it.
 */
public class AdLinkInfo extends AdMaterialBase {

    private String url;
    private String deepLink;
    private String appName;
    private String iconUrl;
    private String label;
    private String actionText;
    private String alternateText;
    private int clickFlags;
    private int activationType;

    public String getUrl() {
        return url;
    }

    public String getLinkUrl() {
        return url;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getAppName() {
        return appName;
    }

    public String getName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getActionText() {
        return actionText;
    }

    public String getAlternateText() {
        return alternateText;
    }

    public int getClickFlags() {
        return clickFlags;
    }

    public int getActivationType() {
        return activationType;
    }
}
