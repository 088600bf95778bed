/*
 * Holds the settings the server sends for an ad slot. The JSON constructor parses them once, with
 * a fallback for every missing key, and the ad views then read them through getters. That
 * constructor also starts a JS SDK cache check as a side effect. reportSceneEvent copies a few of
 * the intervals into SharedPrefsStore, choosing which ones by slot type. The object is a
 * Parcelable, so the Parcel constructor and writeToParcel must handle the same fields in the same
 * order. The request type, the activated and display flags and the reward mode can change after
 * construction through setters.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.util.JsCacheManager;
import com.vivo.mobilead.util.JsonUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.SharedPrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each int field keeps the raw server code. Most boolean getters below test for exactly 1, so any
 * other value such as 2 reads as off. isSupportResp tests for non-zero instead, and
 * isVideoVolumeDefault tests for 0.
 */
public class AdConfig implements Parcelable {
    /**
     * Read from key activityControl with fallback 3, and returned by getActivityFlags.
     */
    private int activityControl;
    // 关闭按钮倒计时秒数
    private int showCloseBtnCountDownSec;
    // webview是否提速
    private int tuneUpWebView;
    /**
     * Parsed with fallback 0; isAdFree is true only when the value is 1.
     */
    private int adFreeFlag;
    //奖励模式
    private int rewardMode = 0;
    /**
     * Set to 0 by the post-roll video ad once its answer is loaded.
     */
    private int displayFlag;
    /**
     * Stays null when the JSON has no incentiveTextCfg object, so getIncentiveTextConfig can
     * return null.
     */
    private GuideTextConfig incentiveTextCfg;
    // 曝光上报时机，默认0
    private int exposureReportTimePoint;
    // 提示语
    private String tipsText;

    /**
     * Falls back to -1 when the key is missing, so an absent value can be told apart from a
     * server-sent 0.
     */
    private int quickOpenSceneType;
    // JS sdk下载地址及版本
    private String jsSDKUrl;
    /**
     * Filled from keys jsSdkUrl and jsSdkVer, which differ from the field names. Both may be
     * absent, and both go straight to JsCacheManager during JSON parsing.
     */
    private String jsSDKVersion;

    // 自渲染是否展示关闭按钮，默认1展示
    private int selfRenderShowOffBtn;
    /**
     * Read from key showTopcardTimes; when it is absent the value is Integer.MAX_VALUE rather than
     * 0.
     */
    private int showTopCardTimes;
    /**
     * Read from key departureTimes with fallback 0.
     */
    private int departureTopCardTimes;
    // banner轮播间隔时间
    private int bannerCircleTime;
    // 视频播放完成交互方式，默认2
    private int playEndInteraction;
    // 按播放进度显示关闭按钮，默认0
    private int playPercentShowClose;
    // 视频加载时长超过该值后显示关闭按钮，默认5
    private int videoLoadTimeCloseBtn;
    // 退出窗编号，默认1
    private int quitWinNo = 1;

    /**
     * Starts at 200 here, and the JSON constructor uses 200 as its fallback too. Both constructors
     * assign it.
     */
    private int clickH5MaxInterval = 200;
    private int h5CloseBtnDelayShowTime;
    private int showAdDetailElements;

    // 是否显示倒计时按钮，默认1
    private int showCountDownBtn;
    /**
     * Neither read from JSON nor written to the Parcel, so a copy recreated from a Parcel starts
     * at false whatever the sender had set.
     */
    private boolean activated;
    // 竖屏视频方式
    private int portraitScreenLayout;
    // 横屏视频方式
    private int landscapeLayout;
    // 是否展示位于广告标签的互动体验（0：关闭展示，默认；1：开启展示）
    private int adTagInteractiveType;
    // 互动体验信息列表
    private List<AppInfo2> adTagInteractiveInfoList;
    // 按钮文案，目前只读取安装类型
    private Map<String, Object> buttonText;

    private int adUrlProcLogic; // 广告链接处理逻辑
    private int autoSkipShield; // 自动跳过防误触

    /**
     * Null when the JSON lacks a quitWinText object; each getQuitWin text getter then returns an
     * empty string.
     */
    private ButtonLinkConfig quitWinText; //退出窗口文案
    private int inAdPage; //在广告中展示退出窗
    private int notInAdPage; //不在广告展示退出窗

    private int showContentIncentiveAdType; // 内容激励广告类型
    private List<StoreAwardConfig> clickRewardStyleList; // 点击激励样式列表
    private int clickRewardStyleType; // 点击激励样式

    private int clickRewardChangeClickTime; // 点击多少次样式变化

    private int countDownTime; // 倒计时时间，默认5

    private int showClickEyeIcon; //展示点击眼图标
    /**
     * Exposed through three getters: getMonkeyDownMode and getDownloadMode return it as it is, and
     * getAutoDownloadFlag turns it into 0 or 1.
     */
    private int monkeyDownMode;

    // 是否开启下载安装状态
    private int openDldInstallStatus;
    // 是否开启点击区域
    private int openClickArea;

    // 是否重复上报展示或点击
    private int repeatReportShowOrClick;
    //顶部下滑距离（dp）
    private int topSlideDownDp;
    //顶部下滑触发点击，默认1
    private int topSlideDownToClick;
    //滑动后触发点击，默认1
    private int triggerClickAfterSlide;
    //触发动作配置，默认为空
    private Map<String, Object> trigActionMap;
    /**
     * Set only through setRequestType. Neither constructor reads it and writeToParcel skips it, so
     * it is 0 on any freshly parsed or unparcelled instance.
     */
    private int requestType;
    // 默认1，非0即支持
    private int supportResp;
    //可点击区域控制，按二进制位配置
    private int clickableCtl;
    // 关闭按钮展示方式
    private int showCloseBtn;
    // 激励视频多少秒获得奖励
    private int incentiveVideoGetRewardSec;
    // 原生广告布局
    private int nativeLayout;
    // 图文混合物料展示时间
    private int imgTextMaterialTime;
    // 图文混合，激励展示时间
    private int imgTextIncentiveTime;
    // 是否获取cookie
    private int cookieAccess;
    // 最大透明度
    private int maxTransparency;
    // 激励视频展示前是否先校验奖励，默认0
    private int rewardVerify;
    // 视频页是否拦截触摸，默认1
    private int touchIntercept;
    // 横幅滑入、滑出的秒数
    private int slideInSecond;
    private int slideOutSecond;
    // 挽留弹窗类型与方式、挽留横幅类型
    private int retainDialogType;
    private int retainDialogMode;
    private int retainBannerType;
    // 播放到第几秒起展开点击组件，0不展开
    private int exClickSecond;

    private int videoVolumeCfg; // 视频音量配置，默认0

    private int interstitialStyle;
    private int bannerStyle;

    private int videoBtnStyle;

    /**
     * Read from keys showInterval and reqCircleTime, with fallbacks 120 and 60. reportSceneEvent
     * also copies the show interval to SharedPrefsStore for slot type 5.
     */
    private int iconShowInterval;
    private int iconRequestInterval;

    //请求间隔时间
    private int requestInterval;

    /**
     * Each setting is read with JsonParserUtil, whose third argument is the value used when the
     * key is absent. scene changes only the fallback for clickableCtl.
     */
    public AdConfig(JSONObject obj, int scene) {
        // The banner rotation interval falls back to 45 when the key is missing.
        bannerCircleTime = JsonParserUtil.getInt("bannerCircleTime", obj, 45);

        playEndInteraction = JsonParserUtil.getInt("playEndInteraction", obj, 2);
        // Some JSON keys differ from the field they fill, for example playPercentCloseBtn and
        // videoLoadCloseBtn. Keep the key strings unchanged when renaming fields.
        playPercentShowClose = JsonParserUtil.getInt("playPercentCloseBtn", obj, 0);
        videoLoadTimeCloseBtn = JsonParserUtil.getInt("videoLoadCloseBtn", obj, 5);
        videoVolumeCfg = JsonParserUtil.getInt("videoVolumeCfg", obj, 0);

        interstitialStyle = JsonParserUtil.getInt("interstitialStyle", obj, 0);
        bannerStyle = JsonParserUtil.getInt("bannerStyle", obj, 0);
        videoBtnStyle = JsonParserUtil.getInt("videoBtnStyle", obj, 0);
        iconShowInterval = JsonParserUtil.getInt("showInterval", obj, 120);
        iconRequestInterval = JsonParserUtil.getInt("reqCircleTime", obj, 60);
        requestInterval = JsonParserUtil.getInt("requestInterval", obj, 0);

        // 可点击区域默认值随广告位类型不同
        int clickable = 2047;
        // 2047 has the low eleven bits set. Scene 2 uses 1919, which is 2047 with the 128 bit
        // cleared. Scene 9 uses 447, which keeps only bits 0 to 5, 7 and 8 (63 + 128 + 256). Any
        // other scene keeps 2047, and a clickableCtl value in the JSON overrides all three.
        if (scene == 2) {
            clickable = 1919;
        } else if (scene == 9) {
            clickable = 447;
        }

        clickableCtl = JsonParserUtil.getInt("clickableCtl", obj, clickable);
        showCloseBtn = JsonParserUtil.getInt("showCloseBtn", obj, 0);
        showContentIncentiveAdType = JsonParserUtil.getInt("showContentIncentiveAdType", obj, 0);
        // The incentive type only picks the fallbacks. With type 1, an absent reward second
        // becomes 15 and an absent close countdown 10; with any other type they become 30 and 12.
        // Values present in the JSON are used as sent.
        if (showContentIncentiveAdType == 1) {
            incentiveVideoGetRewardSec = JsonParserUtil.getInt("incentiveVideoGetRewardSec", obj, 15);
            showCloseBtnCountDownSec = JsonParserUtil.getInt("showCloseBtnCountDownSec", obj, 10);
        } else {
            incentiveVideoGetRewardSec = JsonParserUtil.getInt("incentiveVideoGetRewardSec", obj, 30);
            showCloseBtnCountDownSec = JsonParserUtil.getInt("showCloseBtnCountDownSec", obj, 12);
        }
        activityControl = JsonParserUtil.getInt("activityControl", obj, 3);
        //退出窗口
        quitWinNo = JsonParserUtil.getInt("quitWinNo", obj, 1);
        // The null check leaves quitWinText null when no quitWinText object was found.
        JSONObject quitWinObj = JsonParserUtil.getObject("quitWinText", obj);
        if (quitWinObj != null) {
            quitWinText = new ButtonLinkConfig(quitWinObj);
        }

        clickH5MaxInterval = JsonParserUtil.getInt("clickH5MaxInterval", obj, 200);
        h5CloseBtnDelayShowTime = JsonParserUtil.getInt("h5CloseBtnDelayShowTime", obj, 0);
        showAdDetailElements = JsonParserUtil.getInt("showAdDetailElements", obj, 0);
        showClickEyeIcon = JsonParserUtil.getInt("showClickEyeIcon", obj, 0);
        showCountDownBtn = JsonParserUtil.getInt("showCountDownBtn", obj, 1);
        portraitScreenLayout = JsonParserUtil.getInt("portraitScreenLayout", obj, 0);
        landscapeLayout = JsonParserUtil.getInt("landscapeLayout", obj, 0);
        adTagInteractiveType = JsonParserUtil.getInt("adTagInteractiveType", obj, 0);
        adUrlProcLogic = JsonParserUtil.getInt("adUrlProcLogic", obj, 0);

        // The list is created only for a non-empty array, so without one it stays null and
        // getAdTagInteractiveInfoList returns null.
        JSONArray interactiveInfoList = JsonParserUtil.getJSONArray("adTagInteractiveInfoList", obj);
        if (interactiveInfoList != null && interactiveInfoList.length() > 0) {
            adTagInteractiveInfoList = new ArrayList<>(interactiveInfoList.length());

            for (int i = 0; i < interactiveInfoList.length(); i++) {
                // An element that is not a JSON object makes getJSONObject throw. That element is
                // logged and skipped, so the list can be shorter than the array.
                try {
                    JSONObject object = interactiveInfoList.getJSONObject(i);
                    if (object != null) {
                        adTagInteractiveInfoList.add(new AppInfo2(object));
                    }
                } catch (JSONException e) {
                    Logger.error("TAG", "", e);
                }
            }
        }
        // Unlike most flags, autoSkipShield, showCountDownBtn, topSlideDownToClick,
        // triggerClickAfterSlide, touchIntercept, selfRenderShowOffBtn and supportResp fall back
        // to 1 rather than 0.
        autoSkipShield = JsonParserUtil.getInt("autoSkipShield", obj, 1);
        inAdPage = JsonParserUtil.getInt("inAdPage", obj, 0);
        notInAdPage = JsonParserUtil.getInt("notInAdPage", obj, 0);
        // countDownTime falls back to 5 seconds when absent.
        countDownTime = JsonParserUtil.getInt("countDownTime", obj, 5);
        openClickArea = JsonParserUtil.getInt("openClickArea", obj, 0);
        openDldInstallStatus = JsonParserUtil.getInt("openDldInstallStatus", obj, 0);

        // buttonText arrives as a JSON string and is turned into a map. The fallback below leaves
        // an empty map when the string is empty or the conversion returns null.
        String transferToStr = JsonParserUtil.getString("buttonText", obj);
        if (!TextUtils.isEmpty(transferToStr)) {
            buttonText = JsonUtils.jsonToMap(transferToStr, 10);
        }
        if (buttonText == null) {
            buttonText = new HashMap<>();
        }

        // This list is never null. A missing or empty array gives one entry built from 10, the
        // hint text and 6. An array whose elements all fail to parse leaves it empty.
        JSONArray clickRewardStyleLists = JsonParserUtil.getJSONArray("clickRewardStyleList", obj);
        clickRewardStyleList = new ArrayList<>();
        if (clickRewardStyleLists != null && clickRewardStyleLists.length() > 0) {
            for (int i = 0; i < clickRewardStyleLists.length(); i++) {
                try {
                    // A non-object element throws here and is dropped without any log, unlike in
                    // the interactive-info loop above.
                    JSONObject jsonObject = clickRewardStyleLists.getJSONObject(i);
                    // Missing fields in an element take the same values as the single fallback
                    // entry. Note that StoreAwardConfig takes the hint text before the fail-second
                    // value.
                    int time = jsonObject.optInt("triggeringBehavior", 10);
                    int secTime = jsonObject.optInt("storeCallbackFailSecAward", 6);
                    String text = jsonObject.optString("awardHintPrefix", "点击按钮，立刻获得奖励");
                    clickRewardStyleList.add(new StoreAwardConfig(time, text, secTime));
                } catch (JSONException e) {
                }
            }
        } else {
            clickRewardStyleList.add(new StoreAwardConfig(10, "点击按钮，立刻获得奖励", 6));
        }
        showContentIncentiveAdType = JsonParserUtil.getInt("showContentIncentiveAdType", obj, 0);
        clickRewardStyleType = JsonParserUtil.getInt("clickRewardStyleType", obj, 0);
        clickRewardChangeClickTime = JsonParserUtil.getInt("clickRewardChangeClickTime", obj, 0);

        monkeyDownMode = JsonParserUtil.getInt("monkeyDownMode", obj, 0);
        tuneUpWebView = JsonParserUtil.getInt("tuneUpWebView", obj, 0);
        topSlideDownDp = JsonParserUtil.getInt("topSlideDownDp", obj, 0);
        topSlideDownToClick = JsonParserUtil.getInt("topSlideDownToClick", obj, 1);
        triggerClickAfterSlide = JsonParserUtil.getInt("triggerClickAfterSlide", obj, 1);
        // Same parse-then-fallback pattern as buttonText, so trigActionMap is never null after
        // construction.
        String transferTo = JsonParserUtil.getString("trigActionMap", obj);
        if (!TextUtils.isEmpty(transferTo)) {
            trigActionMap = JsonUtils.jsonToMap(transferTo, 10);
        }
        if (trigActionMap == null) {
            trigActionMap = new HashMap<>();
        }
        repeatReportShowOrClick = JsonParserUtil.getInt("repeatReportShowOrClick", obj, 0);
        adFreeFlag = JsonParserUtil.getInt("adFreeFlag", obj, 0);
        rewardMode = JsonParserUtil.getInt("rewardMode", obj, 0);
        JSONObject incentiveTextCfgObj = JsonParserUtil.getObject("incentiveTextCfg", obj);
        if (incentiveTextCfgObj != null) {
            incentiveTextCfg = new GuideTextConfig(incentiveTextCfgObj);
        }
        exposureReportTimePoint = JsonParserUtil.getInt("exposureReportTimePoint", obj, 0);
        tipsText = JsonParserUtil.getString("tipsText", obj);

        selfRenderShowOffBtn = JsonParserUtil.getInt("selfRenderShowOffBtn", obj, 1);

        //换量卡片相关字段
        showTopCardTimes = JsonParserUtil.getInt("showTopcardTimes", obj, Integer.MAX_VALUE);
        departureTopCardTimes = JsonParserUtil.getInt("departureTimes", obj, 0);

        quickOpenSceneType = JsonParserUtil.getInt("quickOpenSceneType", obj, -1);
        jsSDKUrl = JsonParserUtil.getString("jsSdkUrl", obj);
        jsSDKVersion = JsonParserUtil.getString("jsSdkVer", obj);
        // Runs on every JSON construction, even when jsSdkUrl or jsSdkVer was absent. The Parcel
        // constructor does not repeat it, so a restored copy triggers no download check.
        JsCacheManager.downloadJsIfMissing(VivoAdManager.getInstance().getContext(), jsSDKUrl, jsSDKVersion, null);

        nativeLayout = JsonParserUtil.getInt("nativeLayout", obj, 0);
        // Both image-text durations fall back to 15.
        imgTextMaterialTime = JsonParserUtil.getInt("imgTextMaterialTime", obj, 15);
        imgTextIncentiveTime = JsonParserUtil.getInt("imgTextIncentiveTime", obj, 15);
        cookieAccess = JsonParserUtil.getInt("cookieAccess", obj, 0);

        maxTransparency = JsonParserUtil.getInt("maxTransparency", obj, 0);

        // Falls back to 1, so a slot without the key counts as supported in isSupportResp.
        supportResp = JsonParserUtil.getInt("supportResp", obj, 1);
        rewardVerify = JsonParserUtil.getInt("rewardVerify", obj, 0);
        touchIntercept = JsonParserUtil.getInt("touchIntercept", obj, 1);
        slideInSecond = JsonParserUtil.getInt("slideInSecond", obj, 0);
        slideOutSecond = JsonParserUtil.getInt("slideOutSecond", obj, 0);
        retainDialogType = JsonParserUtil.getInt("retainDialogType", obj, 0);
        retainDialogMode = JsonParserUtil.getInt("retainDialogMode", obj, 0);
        retainBannerType = JsonParserUtil.getInt("retainBannerType", obj, 0);
        exClickSecond = JsonParserUtil.getInt("exClickSecond", obj, 0);
    }


    /**
     * 点击激励样式: the same list under the names the reward views read it by.
     */
    public List<StoreAwardConfig> getStoreAwardConfigs() {
        // Returns the field itself, not a copy. getAwardConfigs and getClickRewardStyleList return
        // the same object, so a change made through one getter is seen through all three.
        return clickRewardStyleList;
    }

    public List<StoreAwardConfig> getAwardConfigs() {
        return clickRewardStyleList;
    }

    /**
     * Same value as getVideoLoadTimeCloseBtn: key videoLoadCloseBtn, fallback 5.
     */
    public int getLoadCloseSecond() {
        return videoLoadTimeCloseBtn;
    }

    /**
     * Same value as getImgTextIncentiveTime.
     */
    public int getImageRewardSecond() {
        return imgTextIncentiveTime;
    }

    /**
     * True only when tuneUpWebView is exactly 1; getTuneUpWebView returns the raw code.
     */
    public boolean isX5Enabled() {
        return tuneUpWebView == 1;
    }

    /**
     * Same test as isSelfRenderShowOffBtn. The field falls back to 1, so a slot without the key
     * reports the button as enabled.
     */
    public boolean isCloseButtonEnabled() {
        return selfRenderShowOffBtn == 1;
    }

    /**
     * rewardVerify falls back to 0, so verification is off unless the server sends 1.
     */
    public boolean needRewardVerify() {
        return rewardVerify == 1;
    }

    public boolean isTouchIntercept() {
        return touchIntercept == 1;
    }

    public int getSlideInSecond() {
        return slideInSecond;
    }

    public int getSlideOutSecond() {
        return slideOutSecond;
    }

    public int getRetainDialogType() {
        return retainDialogType;
    }

    public int getRetainDialogMode() {
        return retainDialogMode;
    }

    public int getRetainBannerType() {
        return retainBannerType;
    }

    public int getExClickSecond() {
        return exClickSecond;
    }

    public int getActivityFlags() {
        return activityControl;
    }

    public int getIconRequestInterval() {
        return iconRequestInterval;
    }

    public int getTuneUpWebView() {
        return tuneUpWebView;
    }

    public boolean isAdFree() {
        return adFreeFlag == 1;
    }

    public void setDisplayFlag(int displayFlag) {
        this.displayFlag = displayFlag;
    }

    public int getPlayEndInteraction() {
        return playEndInteraction;
    }

    public int getQuitWinNo() {
        return quitWinNo;
    }

    public GuideTextConfig getIncentiveTextConfig() {
        return incentiveTextCfg;
    }

    public int getImgTextMaterialTime() {
        return imgTextMaterialTime;
    }

    public int getImgTextIncentiveTime() {
        return imgTextIncentiveTime;
    }

    public int getShowTopCardTimes() {
        return showTopCardTimes;
    }

    public int getDepartureTopCardTimes() {
        return departureTopCardTimes;
    }

    public int getQuickOpenSceneType() {
        return quickOpenSceneType;
    }

    public String getJsSdkUrl() {
        return jsSDKUrl;
    }

    public String getJsSdkVersion() {
        return jsSDKVersion;
    }

    public int getRewardMode() {
        return rewardMode;
    }

    /**
     * Replaces the parsed rewardMode, and writeToParcel sends the replaced value.
     */
    public void setRewardMode(int rewardMode) {
        this.rewardMode = rewardMode;
    }

    public int getBannerStyle() {
        return bannerStyle;
    }

    public boolean isSelfRenderShowOffBtn() {
        return selfRenderShowOffBtn == 1;
    }

    public String getTipsText() {
        return tipsText;
    }

    public boolean isOpenClickArea() {
        return openClickArea == 1;
    }

    public boolean isOpenDldInstallStatus() {
        return openDldInstallStatus == 1;
    }

    public List<AppInfo2> getAdTagInteractiveInfoList() {
        return adTagInteractiveInfoList;
    }

    /**
     * Looks up the INSTALL key. A missing key or a value that is not a String, such as a number,
     * gives an empty string.
     */
    public String getInstallButtonText() {
        if (buttonText != null) {
            Object object = buttonText.get(INSTALL);
            if (object != null && object instanceof String) {
                return (String) object;
            }
        }
        return "";
    }

    /**
     * Each quit-window text getter reads one fixed accessor of the parsed ButtonLinkConfig, for
     * example the title from getAppointInstalled. Each returns an empty string when no quitWinText
     * was parsed.
     */
    public String getQuitWinTitle() {
        if (quitWinText != null) {
            return quitWinText.getAppointInstalled();
        }
        return "";
    }

    public String getQuitWinDescription() {
        if (quitWinText != null) {
            return quitWinText.getWeb();
        }
        return "";
    }

    public String getQuitWinConfirmText() {
        if (quitWinText != null) {
            return quitWinText.getAppointUninstalled();
        }
        return "";
    }

    public String getQuitWinCancelText() {
        if (quitWinText != null) {
            return quitWinText.getDldInstalled();
        }
        return "";
    }

    public String getQuitWinKeepText() {
        if (quitWinText != null) {
            return quitWinText.getDldInstalledDp();
        }
        return "";
    }

    public String getQuitWinExtraText() {
        if (quitWinText != null) {
            return quitWinText.getDldUninstalled();
        }
        return "";
    }

    public String getQuitWinFooterText() {
        if (quitWinText != null) {
            return quitWinText.getDldUninstalledDp();
        }
        return "";
    }

    public int getInAdPage() {
        return inAdPage;
    }

    public int getNotInAdPage() {
        return notInAdPage;
    }

    public int getShowContentIncentiveAdType() {
        return showContentIncentiveAdType;
    }

    public int getAdUrlProcLogic() {
        return adUrlProcLogic;
    }

    public int getAutoSkipShield() {
        return autoSkipShield;
    }

    /**
     * True only at 0, which is also the JSON fallback.
     */
    public boolean isVideoVolumeDefault() {
        return videoVolumeCfg == 0;
    }

    public List<StoreAwardConfig> getClickRewardStyleList() {
        return clickRewardStyleList;
    }

    public int getClickRewardStyleType() {
        return clickRewardStyleType;
    }

    public int getPlayPercentClose() {
        return playPercentShowClose;
    }

    public int getVideoLoadTimeCloseBtn() {
        return videoLoadTimeCloseBtn;
    }

    public int getShowCountDownBtn() {
        return showCountDownBtn;
    }

    /** Set once the ad's close has been reported, so that it is reported only once. */
    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public int getPortraitScreenLayout() {
        return portraitScreenLayout;
    }

    public int getLandscapeLayout() {
        return landscapeLayout;
    }

    public boolean isAdTagInteractive() {
        return adTagInteractiveType == 1;
    }

    public int getClickH5MaxInterval() {
        return clickH5MaxInterval;
    }

    public int getH5CloseBtnDelayShowTime() {
        return h5CloseBtnDelayShowTime;
    }

    public int getShowAdDetailElements() {
        return showAdDetailElements;
    }

    public int getShowClickEyeIcon() {
        return showClickEyeIcon;
    }

    public int getMonkeyDownMode() {
        return monkeyDownMode;
    }

    /**
     * How the app of an ad downloads by itself: 0 never, 1 when the caller asks for it, 2 always.
     */
    public int getDownloadMode() {
        return monkeyDownMode;
    }

    /**
     * 1 when the server lets the app of an ad download by itself (any download mode but 0).
     */
    public int getAutoDownloadFlag() {
        // Any positive mode maps to 1, and 0 or a negative value maps to 0. For example, 2 gives 1
        // and -1 gives 0.
        return monkeyDownMode > 0 ? 1 : 0;
    }

    public int getExposureReportTimePoint() {
        return exposureReportTimePoint;
    }

    public int getRepeatReportShowOrClick() {
        return repeatReportShowOrClick;
    }

    public int getTopSlideDownDp() {
        return topSlideDownDp;
    }

    public boolean isTopSlideDownToClick() {
        return topSlideDownToClick == 1;
    }

    public boolean isTriggerClickAfterSlide() {
        return triggerClickAfterSlide == 1;
    }

    /**
     * Never null after either constructor; an absent or unparsable trigActionMap gives an empty
     * map.
     */
    public Map<String, Object> getTrigActionMap() {
        return trigActionMap;
    }

    /**
     * Tests for non-zero, unlike the equal-to-1 checks elsewhere, so 2 or -1 also count as
     * supported.
     */
    public boolean isSupportResp() {
        return supportResp != 0;
    }

    /**
     * The request type the ad was loaded with, set by the format that loads it (21: click eye).
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * When the JSON has no clickableCtl, this is the scene-dependent mask chosen in the JSON
     * constructor.
     */
    public int getClickableCtl() {
        return clickableCtl;
    }

    public int getCloseButtonType() {
        return showCloseBtn;
    }

    public int getInterstitialStyle() {
        return interstitialStyle;
    }

    /**
     * When the JSON has no value, this is 15 or 30 depending on showContentIncentiveAdType.
     */
    public int getRewardSecond() {
        return incentiveVideoGetRewardSec;
    }

    public int getShowCloseBtnCountDownSec() {
        return showCloseBtnCountDownSec;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public int getVideoBtnStyle() {
        return videoBtnStyle;
    }

    public int getClickRewardChangeClickTime() {
        return clickRewardChangeClickTime;
    }

    public boolean isCookieAccess() {
        return cookieAccess == 1;
    }

    public int getNativeLayout() {
        return nativeLayout;
    }

    public int getMaxTransparency() {
        return maxTransparency;
    }

    /**
     * Copies settings into SharedPrefsStore for one slot type. pos 9 stores the play-percent and
     * load-time close values, plus requestInterval as the video value. pos 5 stores the icon show
     * interval. pos 3 stores the banner rotation time. Any other pos writes nothing.
     */
    public void reportSceneEvent(int pos,int type) {
        // 按广告位类型把相应配置写入本地存储
        if (pos == 9) {
            SharedPrefsStore.getInstance().setPlayPercentCloseBtn(playPercentShowClose);
            SharedPrefsStore.getInstance().setVideoLoadCloseBtn(videoLoadTimeCloseBtn);
            SharedPrefsStore.getInstance().setVideoValue(requestInterval);
        } else if (pos == 5) {
            SharedPrefsStore.getInstance().setIconShowInterval(iconShowInterval);
            // requestInterval is stored as the box interval only for types 41 and 42. For example,
            // pos 5 with type 40 stores just the icon show interval.
            if (type == 42 || type == 41) {
                SharedPrefsStore.getInstance().setBoxReqInterval(requestInterval);
            }
        }else if (pos == 3) {
            SharedPrefsStore.getInstance().setBannerRefreshTime(bannerCircleTime);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field on one side without the other makes every later read return the wrong value.
     * requestType, activated and displayFlag are not part of the stream.
     */
    protected AdConfig(Parcel in) {
        inAdPage = in.readInt();
        notInAdPage = in.readInt();
        countDownTime = in.readInt();
        openClickArea = in.readInt();
        openDldInstallStatus = in.readInt();
        bannerCircleTime = in.readInt();
        playEndInteraction = in.readInt();
        playPercentShowClose = in.readInt();
        videoLoadTimeCloseBtn = in.readInt();
        interstitialStyle = in.readInt();
        bannerStyle = in.readInt();
        videoBtnStyle = in.readInt();
        iconShowInterval = in.readInt();
        iconRequestInterval = in.readInt();
        requestInterval = in.readInt();
        videoVolumeCfg = in.readInt();
        clickableCtl = in.readInt();
        showCloseBtn = in.readInt();
        incentiveVideoGetRewardSec = in.readInt();
        activityControl = in.readInt();
        quitWinNo = in.readInt();
        // Nested Parcelables are read with their own class's loader, and a null written by
        // writeParcelable comes back as null.
        quitWinText = in.readParcelable(ButtonLinkConfig.class.getClassLoader());
        clickH5MaxInterval = in.readInt();
        showAdDetailElements = in.readInt();
        h5CloseBtnDelayShowTime = in.readInt();
        showClickEyeIcon = in.readInt();
        showCountDownBtn = in.readInt();
        portraitScreenLayout = in.readInt();
        landscapeLayout = in.readInt();
        adTagInteractiveType = in.readInt();
        tuneUpWebView = in.readInt();
        monkeyDownMode = in.readInt();
        // Paired with writeTypedList, so a null list written there comes back as null here. This
        // keeps the null-when-empty rule of the JSON constructor.
        adTagInteractiveInfoList = in.createTypedArrayList(AppInfo2.CREATOR);
        // readMap fills an existing map, so a fresh HashMap is created first; its values are
        // loaded with AdConfig's class loader.
        buttonText = new HashMap<>();
        in.readMap(buttonText, AdConfig.class.getClassLoader());
        showContentIncentiveAdType = in.readInt();
        clickRewardStyleList = in.createTypedArrayList(StoreAwardConfig.CREATOR);
        clickRewardStyleType = in.readInt();
        clickRewardChangeClickTime = in.readInt();
        adUrlProcLogic = in.readInt();
        autoSkipShield = in.readInt();
        showCloseBtnCountDownSec = in.readInt();
        topSlideDownDp = in.readInt();
        topSlideDownToClick = in.readInt();
        triggerClickAfterSlide = in.readInt();
        trigActionMap = new HashMap<>();
        in.readMap(trigActionMap, AdConfig.class.getClassLoader());
        repeatReportShowOrClick = in.readInt();
        adFreeFlag = in.readInt();
        rewardMode = in.readInt();
        incentiveTextCfg = in.readParcelable(GuideTextConfig.class.getClassLoader());
        exposureReportTimePoint = in.readInt();
        tipsText = in.readString();
        selfRenderShowOffBtn = in.readInt();

        showTopCardTimes = in.readInt();
        departureTopCardTimes = in.readInt();
        quickOpenSceneType = in.readInt();
        jsSDKUrl = in.readString();
        jsSDKVersion = in.readString();
        nativeLayout = in.readInt();
        // imgTextIncentiveTime comes before imgTextMaterialTime in the stream, the reverse of the
        // field order; writeToParcel uses the same order.
        imgTextIncentiveTime = in.readInt();
        imgTextMaterialTime = in.readInt();
        cookieAccess = in.readInt();
        rewardVerify = in.readInt();
        touchIntercept = in.readInt();
        slideInSecond = in.readInt();
        slideOutSecond = in.readInt();
        retainDialogType = in.readInt();
        retainDialogMode = in.readInt();
        retainBannerType = in.readInt();
        exClickSecond = in.readInt();
        supportResp = in.readInt();
        maxTransparency = in.readInt();
    }

    /**
     * Android's Parcelable mechanism needs this static field to rebuild an AdConfig from a Parcel;
     * newArray only allocates an empty array.
     */
    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, field by field and type by type.
        dest.writeInt(inAdPage);
        dest.writeInt(notInAdPage);
        dest.writeInt(countDownTime);
        dest.writeInt(openClickArea);
        dest.writeInt(openDldInstallStatus);
        dest.writeInt(bannerCircleTime);
        dest.writeInt(playEndInteraction);
        dest.writeInt(playPercentShowClose);
        dest.writeInt(videoLoadTimeCloseBtn);
        dest.writeInt(interstitialStyle);
        dest.writeInt(bannerStyle);
        dest.writeInt(videoBtnStyle);
        dest.writeInt(iconShowInterval);
        dest.writeInt(iconRequestInterval);
        dest.writeInt(requestInterval);
        dest.writeInt(videoVolumeCfg);
        dest.writeInt(clickableCtl);
        dest.writeInt(showCloseBtn);
        dest.writeInt(incentiveVideoGetRewardSec);
        dest.writeInt(activityControl);
        dest.writeInt(quitWinNo);
        dest.writeParcelable(quitWinText, flags);
        dest.writeInt(clickH5MaxInterval);
        dest.writeInt(showAdDetailElements);
        dest.writeInt(h5CloseBtnDelayShowTime);
        dest.writeInt(showClickEyeIcon);
        dest.writeInt(showCountDownBtn);
        dest.writeInt(portraitScreenLayout);
        dest.writeInt(landscapeLayout);
        dest.writeInt(adTagInteractiveType);
        dest.writeInt(tuneUpWebView);
        dest.writeInt(monkeyDownMode);
        // adTagInteractiveInfoList may be null here; writeTypedList records that so the reader
        // gets null back.
        dest.writeTypedList(adTagInteractiveInfoList);
        // writeMap accepts only value types that Parcel knows how to write and throws for others.
        // Any value in buttonText or trigActionMap must therefore be such a type.
        dest.writeMap(buttonText);
        dest.writeInt(showContentIncentiveAdType);
        dest.writeTypedList(clickRewardStyleList);
        dest.writeInt(clickRewardStyleType);
        dest.writeInt(clickRewardChangeClickTime);
        dest.writeInt(adUrlProcLogic);
        dest.writeInt(autoSkipShield);
        dest.writeInt(showCloseBtnCountDownSec);
        dest.writeInt(topSlideDownDp);
        dest.writeInt(topSlideDownToClick);
        dest.writeInt(triggerClickAfterSlide);
        dest.writeMap(trigActionMap);
        dest.writeInt(repeatReportShowOrClick);
        dest.writeInt(adFreeFlag);
        dest.writeInt(rewardMode);
        dest.writeParcelable(incentiveTextCfg, flags);
        dest.writeInt(exposureReportTimePoint);
        dest.writeString(tipsText);
        dest.writeInt(selfRenderShowOffBtn);

        dest.writeInt(showTopCardTimes);
        dest.writeInt(departureTopCardTimes);
        dest.writeInt(quickOpenSceneType);
        dest.writeString(jsSDKUrl);
        dest.writeString(jsSDKVersion);

        dest.writeInt(nativeLayout);
        dest.writeInt(imgTextIncentiveTime);
        dest.writeInt(imgTextMaterialTime);
        dest.writeInt(cookieAccess);
        dest.writeInt(rewardVerify);
        dest.writeInt(touchIntercept);
        dest.writeInt(slideInSecond);
        dest.writeInt(slideOutSecond);
        dest.writeInt(retainDialogType);
        dest.writeInt(retainDialogMode);
        dest.writeInt(retainBannerType);
        dest.writeInt(exClickSecond);
        dest.writeInt(supportResp);
        dest.writeInt(maxTransparency);

    }

    /**
     * Key looked up in buttonText by getInstallButtonText.
     */
    public static final String INSTALL = "INSTALL";
}
