package com.vivo.ad.mobilead;

/**
 * What an interstitial card shows, filled by InsertAdImpl.showAd: the title, the description (kept
 * under the deep link slot), the main image and the icon with its url, and, set from the ad when
 * the card binds, the kind of action its button offers.
 */
public class InterstitialMaterial extends AdMaterial {
    private String adMarkUrl;
    private boolean directDeepLink;
    private boolean landingPageType;
    private boolean deepLinkType;
    private boolean appointment;
    private boolean showDetail;

    public void setAdMarkUrl(String adMarkUrl) { this.adMarkUrl = adMarkUrl; }
    public String getAdMarkUrl() { return adMarkUrl; }
    public void setDirectDeepLink(boolean directDeepLink) { this.directDeepLink = directDeepLink; }
    public boolean isDirectDeepLink() { return directDeepLink; }

    /**
     * InsertAdImpl stores the description with setDeepLink.
     */
    public String getDescription() { return getDeepLink(); }
    public String getIconUrl() { return getImageUrl(); }
    public boolean isGifIcon() { return isGif(); }

    public boolean isLandingPageType() { return landingPageType; }
    public boolean isDeepLinkType() { return deepLinkType; }
    public boolean isAppointment() { return appointment; }
    public boolean shouldShowDetail() { return showDetail; }

    /**
     * The ad's kind decides the button: a web ad opens its landing page, a deep link ad its app,
     * an appointment ad books; an installed app shows details when the ad asks for them.
     */
    public void setActionType(boolean landingPageType, boolean deepLinkType, boolean appointment,
            boolean showDetail) {
        this.landingPageType = landingPageType;
        this.deepLinkType = deepLinkType;
        this.appointment = appointment;
        this.showDetail = showDetail;
    }
}
