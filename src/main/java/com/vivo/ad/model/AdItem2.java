package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.appstatus.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * One ad as the ad server hands it: its ids, type and style codes, prices, marks, links, material
 * and the states the SDK records while the ad is shown. A plain data model; where the callers read
 * one value under several names, one field serves them all.
 */
public class AdItem2 implements Parcelable {

    /**
     * The server's JSON of the ad, kept so that the ad crosses to the show screen whole.
     */
    private String source;

    private String id;
    private String adId;
    private String token;
    private String requestId;
    private long reqId;
    private String sessionId;
    private String positionId;
    private String ptype;
    private String sourceAppend;
    private int adType;
    private int adStyle;
    private int adFormat;
    private int materialType;
    private int dspId;
    private int layoutType;
    private int templateType;
    private int renderType;
    private int renderStyle;
    private int portraitMaterialStyle;
    private int landscapeMaterialStyle;
    private int orientation;
    private int interactionType;
    private int sourceType;
    private int adSourceType;
    private int subCode;
    private int code;
    private int adCount;
    private int countdownSeconds;
    private int maxRepeatCount;
    private int area;
    private int bidMode;
    private int bidType;
    private int biddingType;
    private int bidPrice;
    private int price;
    private int priceType;
    private String priceLevel;
    private String priceTag;
    private int biddingPrice;
    private int biddingPriceCp;
    private int bidResult;
    private int biddingStatus;
    private int winPrice;
    private String adLogo;
    private String adText;
    private String adMarkText;
    private String adSourceText;
    private String customLabel;
    private String contentProvider;
    private String clientExtra;
    private String reportExtra;
    private String tag;
    private boolean showTag;
    private String downloadKey;
    private String statusCallbackId;
    private String storeParams;
    private String noticeUrl;
    private int noticeType;
    private String autoJumpUrl;
    private String landingPage;
    private String deepLinkUrl;
    private String deepLinkMd5;
    private String imageUrl;
    private String videoUrl;
    private String materialIds;
    private long materialSize;
    private long downloadedSize;
    private boolean materialCached;
    private long requestTime;
    private long loadTime;
    private int[] showPriority;
    private String clickArea;
    private int clickAreaType;
    private ArrayList<CategoryItem> materials;
    private ArrayList<CategoryItem> feedbacks;
    private final Status adStatus = new Status();
    private final DownloadStatus downloadStatus = new DownloadStatus();
    private final AdTracker adTracker = new AdTracker();
    private final ExtendInfo extendInfo = new ExtendInfo();
    private RenderInfo renderInfo;
    private BidInfo bidInfo;
    private InteractiveInfo interactiveInfo;
    private OrientationSetting orientationSetting;
    private FloatIconConfig floatIconConfig;
    private CardInfo cardInfo;
    private int clickSource;
    private int clickFlag;
    private String triggerType;
    private int lastEvent;
    private int adStatusCode;
    private boolean hasShowArea;
    private AdConfig adConfig;
    private AdContent adContent;
    private ShowAreaConfig showAreaConfig;
    private VideoInfo videoInfo;
    private JSONObject detainInfo;
    private ComponentConfig componentConfig;
    private EndPageConfig endPageConfig;
    private AdMaterial2 material;
    private AdMaterial2 appInfo;
    private AdLinkInfo linkInfo;
    private AdLinkInfo extraLink;
    private SimpleAdModel deepLinkModel;
    private AdItem adItem;
    private AdReportState reportState;
    private UrlStatus urlStatus;
    private UrlStatus appUrlStatus;
    private UrlStatus pageUrlStatus;
    private UrlStatus deepLinkStatus;
    private UrlStatus rpkDeepLinkStatus;
    private UrlStatus installStatus;
    private List<MaterialEntry> adMaterialList;
    private LinkedHashMap<Integer,LinkedList<ShowAreaConfig>> floatLayers;
    private boolean appAd;
    private boolean downloadAd;
    private boolean appDeepLinkAd;
    private boolean appointmentAd;
    private boolean quickAppAd;
    private boolean webAd;
    private boolean openH5;
    private boolean showDetail;
    private boolean functionLink;
    private boolean linkUrlAd;
    private boolean buttonAvailable;
    private boolean clickInfoEnabled;
    private boolean clickLimited;
    private boolean openDldInstallStatus;
    private boolean sdkBidding;
    private boolean selfRenderMaterial;
    private boolean selfRenderStyle;
    private boolean selfRender;
    private boolean customImage;
    private boolean extraMaterial;
    private boolean materialVideo;
    private boolean alternateActionText;
    private boolean nativePlayer;

    public AdItem2() {
    }

    /**
     * An ad of the server's ad list: its ids, type, style, material kind, result code, config and
     * video.
     */
    public AdItem2(JSONObject json) {
        source = json == null ? null : json.toString();
        id = JsonParserUtil.getString("id", json);
        adId = JsonParserUtil.getString("adId", json);
        token = JsonParserUtil.getString("token", json);
        positionId = JsonParserUtil.getString("positionId", json);
        adType = JsonParserUtil.getInt("adType", json, 0);
        // The source the ad comes from, numbered as the strategy's sources are; an ad the server
        // answers without naming one is its own (VIVO).
        sourceType = JsonParserUtil.getInt("sourceType", json, com.vivo.ad.mobilead.AdConstants.AdType.VIVO);
        adStyle = JsonParserUtil.getInt("adStyle", json, 0);
        materialType = JsonParserUtil.getInt("materialType", json, 0);
        subCode = JsonParserUtil.getInt("subCode", json, 0);
        code = JsonParserUtil.getInt("code", json, 0);
        showTag = JsonParserUtil.getBoolean("showTag", json, false);
        JSONObject configJson = JsonParserUtil.getObject("adConfig", json);
        if (configJson != null) {
            adConfig = new AdConfig(configJson, 0);
        }
        detainInfo = JsonParserUtil.getObject("detainInfo", json);
        JSONObject componentJson = JsonParserUtil.getObject("componentConfig", json);
        if (componentJson != null) {
            componentConfig = new ComponentConfig(componentJson);
        }
        JSONObject endPageJson = JsonParserUtil.getObject("endPageConfig", json);
        if (endPageJson != null) {
            endPageConfig = new EndPageConfig(endPageJson);
        }
        JSONObject videoJson = JsonParserUtil.getObject("video", json);
        if (videoJson != null) {
            videoInfo = new VideoInfo(videoJson);
        }
    }

    public String getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public String getToken() {
        return token;
    }

    public String getAdToken() {
        return token;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTraceId() {
        return token;
    }

    public String getPosId() {
        return positionId;
    }

    public String getMarkLogoUrl() {
        return adLogo;
    }

    public String getTitle() {
        return material == null ? null : material.getTitle();
    }

    /**
     * The price mode the server set for the ad (its price type); 0 when none is set.
     */
    public int getPriceMode() {
        return priceType;
    }

    public AdMaterial2 getDownloadInfo() {
        return appInfo;
    }

    public boolean hasClickInfo() {
        return clickInfoEnabled;
    }

    public boolean isClickInfoRequired() {
        return clickInfoEnabled;
    }

    public boolean isInteractiveAd() {
        return clickInfoEnabled;
    }

    public AdContent getShakeConfig() {
        return adContent;
    }

    public Status getExposureState() {
        return adStatus;
    }

    public long getReqId() {
        return reqId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getPtype() {
        return ptype;
    }

    public String getPositionType() {
        return ptype;
    }

    public String getSourceAppend() {
        return sourceAppend;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public int getStyle() {
        return adStyle;
    }

    public int getAdFormat() {
        return adFormat;
    }

    public int getDisplayType() {
        return adFormat;
    }

    public int getMaterialType() {
        return materialType;
    }

    public int getMaterialCode() {
        return materialType;
    }

    public int getFileFlag() {
        return materialType;
    }

    public int getDspId() {
        return dspId;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getTemplateType() {
        return templateType;
    }

    public int getRenderType() {
        return renderType;
    }

    public int getRenderStyle() {
        return renderStyle;
    }

    public int getPortraitMaterialStyle() {
        return portraitMaterialStyle;
    }

    public int getLandscapeMaterialStyle() {
        return landscapeMaterialStyle;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getAdSourceType() {
        return adSourceType;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getCode() {
        return code;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public int getMaxRepeatCount() {
        return maxRepeatCount;
    }

    public int getArea() {
        return area;
    }

    public int getBidMode() {
        return bidMode;
    }

    public int getBidType() {
        return bidType;
    }

    public int getBiddingType() {
        return biddingType;
    }

    public int getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(int bidPrice) {
        this.bidPrice = bidPrice;
    }

    public int getPrice() {
        return price;
    }

    public int getReportPrice() {
        return price;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public String getPriceTag() {
        return priceTag;
    }

    public int getBiddingPrice() {
        return biddingPrice;
    }

    public int getBiddingPriceCp() {
        return biddingPriceCp;
    }

    public void setBidResult(int bidResult) {
        this.bidResult = bidResult;
    }

    public void setBiddingResult(int bidResult) {
        this.bidResult = bidResult;
    }

    public void setBiddingStatus(int biddingStatus) {
        this.biddingStatus = biddingStatus;
    }

    public void setWinPrice(int winPrice) {
        this.winPrice = winPrice;
    }

    public void setSettlementPrice(int winPrice) {
        this.winPrice = winPrice;
    }

    public String getAdLogo() {
        return adLogo;
    }

    public String getAdLogoUrl() {
        return adLogo;
    }

    public String getAdMarkLogo() {
        return adLogo;
    }

    public String getAdMarkUrl() {
        return adLogo;
    }

    /** The ad mark image's url: the ad logo. */
    public String getAdMark() {
        return adLogo;
    }

    /** Whether the ad has a mark image to show. */
    public boolean hasAdMark() {
        return adLogo != null && adLogo.length() > 0;
    }

    public String getLogoUrl() {
        return adLogo;
    }

    public String getAdText() {
        return adText;
    }

    public String getTagText() {
        return adText;
    }

    public String getAdMarkText() {
        return adMarkText;
    }

    public String getAdSourceText() {
        return adSourceText;
    }

    public String getCustomLabel() {
        return customLabel;
    }

    public String getContentProvider() {
        return contentProvider;
    }

    public String getClientExtra() {
        return clientExtra;
    }

    public String getReportExtra() {
        return reportExtra;
    }

    public String getTag() {
        return tag;
    }

    public boolean isShowTag() {
        return showTag;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public String getStatusCallbackId() {
        return statusCallbackId;
    }

    public String getStoreParams() {
        return storeParams;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getAutoJumpUrl() {
        return autoJumpUrl;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public String getLinkUrl() {
        return landingPage;
    }

    public String getDirectUrl() {
        return landingPage;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public void setDeepLinkMd5(String deepLinkMd5) {
        this.deepLinkMd5 = deepLinkMd5;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCoverUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getMaterialIds() {
        return materialIds;
    }

    public long getMaterialSize() {
        return materialSize;
    }

    public void setMaterialSize(long materialSize) {
        this.materialSize = materialSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public boolean isCached() {
        return materialCached;
    }

    public void setMaterialCached(boolean materialCached) {
        this.materialCached = materialCached;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public long getExposeTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setLoadTimestamp(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setLoadedTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public int[] getShowPriority() {
        return showPriority;
    }

    public void setClickArea(String clickArea) {
        this.clickArea = clickArea;
    }

    public void setClickArea(int clickArea) {
        this.clickArea = String.valueOf(clickArea);
    }

    public void setClickAreaType(int clickAreaType) {
        this.clickAreaType = clickAreaType;
    }

    public ArrayList<CategoryItem> getMaterials() {
        return materials;
    }

    public void setMaterials(ArrayList<CategoryItem> materials) {
        this.materials = materials;
    }

    public void setClickSource(int clickSource) {
        this.clickSource = clickSource;
    }

    public void setClickFlag(int clickFlag) {
        this.clickFlag = clickFlag;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void recordEvent(int lastEvent) {
        this.lastEvent = lastEvent;
    }

    /**
     * The ad's state code (1: loaded and may be shown).
     */
    public int getAdStatusCode() {
        return adStatusCode;
    }

    /**
     * The app of a download ad as the download status callbacks name it; null when the ad has no
     * app.
     */
    public AppInfo getDownloadAppInfo() {
        if (appInfo == null) {
            return null;
        }
        return new AppInfo(adTracker.requestId != null ? adTracker.requestId : requestId, positionId,
                statusCallbackId, ptype, renderInfo == null ? renderType : renderInfo.getRenderType(),
                token, adId, dspId, 0L, appInfo.getTitle(), appInfo.getPackageName());
    }

    public void setAdStatus(int adStatus) {
        this.adStatusCode = adStatus;
    }

    public void setHasShowArea(boolean hasShowArea) {
        this.hasShowArea = hasShowArea;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public AdConfig getConfig() {
        return adConfig;
    }

    public AdContent getAdContent() {
        return adContent;
    }

    public AdContent getButtonInfo() {
        return adContent;
    }

    public ShowAreaConfig getShowAreaConfig() {
        return showAreaConfig;
    }

    /**
     * The retention (detain) prompt the server sent with the ad, as it came; null when none.
     */
    public JSONObject getDetainInfo() {
        return detainInfo;
    }

    public EndPageConfig getEndPageConfig() {
        return endPageConfig;
    }

    public ComponentConfig getComponentConfig() {
        return componentConfig;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public VideoInfo getVideo() {
        return videoInfo;
    }

    public AdMaterial2 getMaterial() {
        return material;
    }

    public AdMaterial2 getAdMaterial() {
        return material;
    }

    public AdMaterial2 getMaterialData() {
        return material;
    }

    public AdMaterial2 getMaterialInfo() {
        return material;
    }

    public AdMaterial2 getAppInfo() {
        return appInfo;
    }

    public AdMaterial2 getAppDetail() {
        return appInfo;
    }

    public AdMaterial2 getAppMaterial() {
        return appInfo;
    }

    public AdLinkInfo getLinkInfo() {
        return linkInfo;
    }

    public AdLinkInfo getAppLink() {
        return linkInfo;
    }

    public AdLinkInfo getExtraLink() {
        return extraLink;
    }

    public AdLinkInfo getAlternateLinkInfo() {
        return extraLink;
    }

    public SimpleAdModel getDeepLinkModel() {
        return deepLinkModel;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public AdReportState getReportState() {
        return reportState;
    }

    public UrlStatus getUrlStatus() {
        return urlStatus;
    }

    public UrlStatus getAppUrlStatus() {
        return appUrlStatus;
    }

    public UrlStatus getPageUrlStatus() {
        return pageUrlStatus;
    }

    public UrlStatus getDeepLinkStatus() {
        return deepLinkStatus;
    }

    public UrlStatus getDeeplinkStatus() {
        return deepLinkStatus;
    }

    public UrlStatus getDeeplink() {
        return deepLinkStatus;
    }

    public UrlStatus getOpenStatus() {
        return deepLinkStatus;
    }

    public UrlStatus getRpkDeepLinkStatus() {
        return rpkDeepLinkStatus;
    }

    public UrlStatus getRpkDeeplink() {
        return rpkDeepLinkStatus;
    }

    public UrlStatus getInstallStatus() {
        return installStatus;
    }

    public List<MaterialEntry> getAdMaterialList() {
        return adMaterialList;
    }

    public LinkedHashMap<Integer,LinkedList<ShowAreaConfig>> getFloatLayers() {
        return floatLayers;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public boolean isDownloadAd() {
        return downloadAd;
    }

    public boolean isDownloadable() {
        return downloadAd;
    }

    public boolean isAppDownload() {
        return downloadAd;
    }

    public boolean supportsDownload() {
        return downloadAd;
    }

    public boolean isAppDeepLinkAd() {
        return appDeepLinkAd;
    }

    public boolean isDeepLinkType() {
        return appDeepLinkAd;
    }

    public boolean hasDeepLinkMaterial() {
        return appDeepLinkAd;
    }

    public boolean isAppointmentAd() {
        return appointmentAd;
    }

    public boolean isAppointment() {
        return appointmentAd;
    }

    public boolean isReserveAd() {
        return appointmentAd;
    }

    public boolean isQuickAppAd() {
        return quickAppAd;
    }

    public boolean isWebAd() {
        return webAd;
    }

    public boolean isWebsiteAd() {
        return webAd;
    }

    public boolean isH5Ad() {
        return webAd;
    }

    public boolean isOpenH5() {
        return openH5;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public boolean isViewDetailAd() {
        return showDetail;
    }

    public boolean hasFunctionLink() {
        return functionLink;
    }

    public boolean hasLinkUrl() {
        return linkUrlAd;
    }

    public boolean isButtonAvailable() {
        return buttonAvailable;
    }

    public boolean isClickInfoEnabled() {
        return clickInfoEnabled;
    }

    public boolean needClickInfo() {
        return clickInfoEnabled;
    }

    public boolean needsClickInfo() {
        return clickInfoEnabled;
    }

    public boolean isClickLimited() {
        return clickLimited;
    }

    public boolean isClickRestricted() {
        return clickLimited;
    }

    public boolean isOpenDldInstallStatus() {
        return openDldInstallStatus;
    }

    public boolean isSdkBidding() {
        return sdkBidding;
    }

    public boolean isSelfRenderMaterial() {
        return selfRenderMaterial;
    }

    public boolean isSelfRenderStyle() {
        return selfRenderStyle;
    }

    public boolean supportsSelfRender() {
        return selfRender;
    }

    public boolean hasCustomImage() {
        return customImage;
    }

    public boolean hasExtraMaterial() {
        return extraMaterial;
    }

    public boolean hasMaterialVideo() {
        return materialVideo;
    }

    public boolean useAlternateActionText() {
        return alternateActionText;
    }

    public boolean useNativePlayer() {
        return nativePlayer;
    }

    public boolean hasCustomLabel() {
        return !TextUtils.isEmpty(customLabel);
    }

    /**
     * The package of the app the ad promotes; null when the ad has no app.
     */
    public String getPackageName() {
        return appInfo != null ? appInfo.getPackageName() : null;
    }

    /**
     * 反馈原因: the feedback reasons the user can pick for this ad.
     */
    public ArrayList<CategoryItem> getFeedbacks() {
        return feedbacks;
    }

    public ArrayList<CategoryItem> getFeedbackItems() {
        return feedbacks;
    }

    public ArrayList<CategoryItem> getFeedbackList() {
        return feedbacks;
    }

    public ArrayList<CategoryItem> getFeedbackReasons() {
        return feedbacks;
    }

    public Status getAdStatus() {
        return adStatus;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public AdTracker getAdTracker() {
        return adTracker;
    }

    public ExtendInfo getExtendInfo() {
        return extendInfo;
    }

    public RenderInfo getRenderInfo() {
        return renderInfo;
    }

    public BidInfo getBidInfo() {
        return bidInfo;
    }

    public InteractiveInfo getInteractiveInfo() {
        return interactiveInfo;
    }

    public OrientationSetting getOrientationSetting() {
        return orientationSetting;
    }

    public FloatIconConfig getFloatIconConfig() {
        return floatIconConfig;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    /** The config's activity control bits (bit 1: a skip shrinks the ad, bit 2: so does time-over). */
    public int getActivityFlags() {
        return adConfig == null ? 0 : adConfig.getActivityFlags();
    }

    /**
     * The ad goes as the server's JSON it was read from, followed by what the SDK set on it since.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeInt(interactionType);
        dest.writeInt(bidPrice);
        dest.writeInt(bidResult);
        dest.writeInt(biddingStatus);
        dest.writeInt(winPrice);
        dest.writeInt(noticeType);
        dest.writeString(deepLinkMd5);
        dest.writeLong(materialSize);
        dest.writeLong(downloadedSize);
        dest.writeInt(materialCached ? 1 : 0);
        dest.writeLong(loadTime);
        dest.writeString(clickArea);
        dest.writeInt(clickAreaType);
        dest.writeTypedList(materials);
        dest.writeInt(clickSource);
        dest.writeInt(clickFlag);
        dest.writeString(triggerType);
        dest.writeInt(lastEvent);
        dest.writeInt(adStatusCode);
        dest.writeInt(hasShowArea ? 1 : 0);
        dest.writeInt(adStatus.closed ? 1 : 0);
        dest.writeInt(adStatus.feedbackSubmitted ? 1 : 0);
        dest.writeInt(adStatus.downloadListenerBound ? 1 : 0);
        dest.writeInt(adStatus.exposed ? 1 : 0);
        dest.writeInt(downloadStatus.hasListener ? 1 : 0);
        dest.writeString(adTracker.requestId);
        dest.writeInt(extendInfo.scene);
    }

    protected AdItem2(Parcel in) {
        this(parse(in.readString()));
        interactionType = in.readInt();
        bidPrice = in.readInt();
        bidResult = in.readInt();
        biddingStatus = in.readInt();
        winPrice = in.readInt();
        noticeType = in.readInt();
        deepLinkMd5 = in.readString();
        materialSize = in.readLong();
        downloadedSize = in.readLong();
        materialCached = in.readInt() == 1;
        loadTime = in.readLong();
        clickArea = in.readString();
        clickAreaType = in.readInt();
        materials = in.createTypedArrayList(CategoryItem.CREATOR);
        clickSource = in.readInt();
        clickFlag = in.readInt();
        triggerType = in.readString();
        lastEvent = in.readInt();
        adStatusCode = in.readInt();
        hasShowArea = in.readInt() == 1;
        adStatus.closed = in.readInt() == 1;
        adStatus.feedbackSubmitted = in.readInt() == 1;
        adStatus.downloadListenerBound = in.readInt() == 1;
        adStatus.exposed = in.readInt() == 1;
        downloadStatus.hasListener = in.readInt() == 1;
        adTracker.requestId = in.readString();
        extendInfo.scene = in.readInt();
    }

    private static JSONObject parse(String source) {
        if (source == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(source);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdItem2> CREATOR = new Creator<AdItem2>() {
        @Override
        public AdItem2 createFromParcel(Parcel in) {
            return new AdItem2(in);
        }

        @Override
        public AdItem2[] newArray(int size) {
            return new AdItem2[size];
        }
    };

    /**
     * What the SDK records about the ad while it is shown: closed, feedback sent, download
     * listener bound.
     */
    public static class Status {
        private boolean closed;
        private boolean feedbackSubmitted;
        private boolean downloadListenerBound;
        private boolean exposed;

        public boolean isExposed() {
            return exposed;
        }

        public void setExposed(boolean exposed) {
            this.exposed = exposed;
        }

        public boolean isClosed() {
            return closed;
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public void setFeedbackSubmitted(boolean feedbackSubmitted) {
            this.feedbackSubmitted = feedbackSubmitted;
        }

        public void setDownloadListenerBound(boolean downloadListenerBound) {
            this.downloadListenerBound = downloadListenerBound;
        }
    }

    /**
     * Whether a download listener watches the app download of this ad.
     */
    public static class DownloadStatus {
        private boolean hasListener;

        public void setHasListener(boolean hasListener) {
            this.hasListener = hasListener;
        }
    }

    /**
     * The request the ad came with, for the reports sent about it.
     */
    public static class AdTracker {
        private String requestId;

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }
    }

    /**
     * The scene the ad is shown in.
     */
    public static class ExtendInfo {
        private int scene;

        public void setScene(int scene) {
            this.scene = scene;
        }
    }

    /**
     * 渲染信息: the render type and monitor setting, and whether show and click were reported.
     */
    public static class RenderInfo {
        private int renderType;
        private int monitorSetUp;
        private boolean showReported;
        private boolean clickReported;

        public int getRenderType() {
            return renderType;
        }

        public int getMonitorSetUp() {
            return monitorSetUp;
        }

        public boolean isShowReported() {
            return showReported;
        }

        public void setShowReported(boolean showReported) {
            this.showReported = showReported;
        }

        public boolean isClickReported() {
            return clickReported;
        }

        public void setClickReported(boolean clickReported) {
            this.clickReported = clickReported;
        }
    }

    /**
     * 竞价信息: the source and type of a bidding ad and its bid token.
     */
    public static class BidInfo {
        private int adSource;
        private int adType;
        private String bidToken;

        public int getAdSource() {
            return adSource;
        }

        public int getAdType() {
            return adType;
        }

        public String getBidToken() {
            return bidToken;
        }
    }

    /**
     * 互动信息: the page shown during the video, from which played time and in which orientation.
     */
    public static class InteractiveInfo {
        private int orientation;
        private int showTime;
        private String url;

        public int getOrientation() {
            return orientation;
        }

        public int getShowTime() {
            return showTime;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The screen orientation the ad asks for.
     */
    public static class OrientationSetting {
        private int orientation;

        public int getOrientation() {
            return orientation;
        }
    }

    /**
     * 悬浮图标配置: icon, app name, icon size and when the float icon is shown.
     */
    public static class FloatIconConfig {
        private String appName;
        private String iconUrl;
        private int iconSize;
        private int showTiming;

        public String getAppName() {
            return appName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getIconSize() {
            return iconSize;
        }

        public int getShowTiming() {
            return showTiming;
        }
    }

    /**
     * The card page of the ad.
     */
    public static class CardInfo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
