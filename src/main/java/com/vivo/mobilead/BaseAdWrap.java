/*
 * Abstract base for an ad loader. It keeps the Android context, ad id, request and session ids,
 * position id, token, start time and two listener slots. The constructor creates fresh request and
 * session ids and loads the shared error message map; setRequestId and setSessionId can replace
 * those ids later. Subclasses report progress through the protected notify methods, which forward
 * to the IAdListener, while dispatchEvent forwards result objects to the AdEventListener. After
 * release, both listeners, the context and the unlock action are null, so later notifications are
 * dropped silently.
 */
package com.vivo.mobilead;

import android.content.Context;

import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.HashUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.NativeAdParams2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseAdWrap {
    protected Context context;
    protected String adId;
    protected IAdListener adListener;
    protected AdEventListener eventListener;
    protected String requestId;
    protected String sessionId;
    protected String positionId;
    protected List<Integer> adCodes;
    protected ActionUnLock unlockAction;

    protected long startTime;
    protected String adToken;

    /**
     * This empty map is replaced in the constructor by the map from AdConfigUtil.
     */
    protected HashMap<Integer, String> errorMessages = new HashMap<>();

    public BaseAdWrap(Context context, String adId, IAdListener listener) {
        this.context = context;
        this.adId = adId;
        this.adListener = listener;
        errorMessages = AdConfigUtil.getErrorMessages();
        requestId = HashUtils.generateTimeBasedId();
        sessionId = HashUtils.generateShortId();
        adCodes = new ArrayList<>();
    }

    public void onSizeChanged(int width, int height) {
    }

    public void noticeBiddingPriceError(VivoAdError adError) {
    }

    protected void notifyAdClick(ClickInfo clickInfo) {
        if (adListener != null) {
            adListener.onAdClick(clickInfo);
        }
    }

    /**
     * A null error is replaced by a fallback error with code 40215, so onAdFailed never receives
     * null. The failure is logged only when a listener is present.
     */
    protected void notifyAdFailed(VivoAdError adError) {
        if (adError == null) {
            adError = new VivoAdError("未知情况下导致的错误，请联系广告SDK对接人员处理", 40215);
        }

        if (adListener != null) {
            adListener.onAdFailed(adError);
            Logger.error("BaseAdWrap", "load ad failed, errorMsg: " + adError);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    protected void notifyAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    protected void notifyAdReady() {
        if (adListener != null) {
            adListener.onAdReady();
        }
    }

    protected void notifyAdShow() {
        if (adListener != null) {
            adListener.onAdShow();
        }
    }

    /**
     * Exceptions thrown by the event listener are caught and dropped, so they never reach the
     * caller.
     */
    protected void dispatchEvent(NativeAdParams2 event) {
        try {
            if (eventListener != null) {
                eventListener.onResult(event);
            }
        } catch (Exception e) {
        }
    }

    public void setListener(AdEventListener adEventListener) {
        eventListener = adEventListener;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    /**
     * Nothing in this class sets adListener again, so after release the notify methods do nothing.
     * dispatchEvent works again only if setListener is called.
     */
    public void release() {
        adListener = null;
        context = null;
        eventListener = null;
        unlockAction = null;
    }

    public void onStatusChanged(int status) {
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAppPackageName() {
        return "";
    }

    public AppInfo getAppInfo() {
        return null;
    }

    public abstract void setDownloadListener(AppDownloadListener listener);

    public void setUnlockAction(ActionUnLock action) {
        this.unlockAction = action;
    }

    protected void markStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * A source loader of a multi-source load reports its result to the load's batch loader.
     */
    public void setBatchLoader(AdEventListener batchLoader) {
        setAdListener(batchLoader);
    }

    public void setAdListener(AdEventListener listener) {
        // This sets eventListener, not adListener, and setBatchLoader ends up here too, so the
        // IAdListener passed to the constructor is left untouched.
        setListener(listener);
    }

    public void setLoadStartTime(long loadStartTime) {
        // Writes the same startTime field as markStartTime, so whichever is called last wins.
        this.startTime = loadStartTime;
    }

    public void setAdToken(String adToken) {
        this.adToken = adToken;
    }

    /**
     * Returns -1 here and -3 from getStatus unless a subclass overrides them.
     */
    public int getSortIndex() {
        return -1;
    }

    public int getStatus() {
        return -3;
    }


}
