/*
 * Holds one native ad load result in mutable fields, set through chained setters that each return
 * the same instance. A second set of accessors reads and writes the same fields under other names.
 * Setting an error code replaces the position, an error message replaces the token, and success
 * and the cached flag are one value. Nothing here checks values or copies the list or array it is
 * given.
 */
package com.vivo.mobilead.util;

import com.vivo.ad.nativead.NativeResponseExt;

import java.util.List;

public class NativeAdParams2 {
    private String packageName;
    private String description;
    private int position;
    /**
     * Boxed so that an unset priority stays null; getPriority can then return null, and
     * getSourceType maps that case to -1.
     */
    private Integer priority;
    private String tag;
    private String token;
    /**
     * Stores the caller's own array reference, so later changes to that array show here.
     */
    private int[] sizes;
    /**
     * Stores the list reference as given; getAds and getResponses both return it.
     */
    private List<NativeResponseExt> ads;
    private boolean cached = false;
    private int state;
    private String adId;

    public NativeAdParams2() {
    }

    public NativeAdParams2 setAds(List<NativeResponseExt> ads) {
        this.ads = ads;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public NativeAdParams2 setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public Integer getPriority() {
        return priority;
    }

    public List<NativeResponseExt> getAds() {
        return ads;
    }

    public String getDescription() {
        return description;
    }

    public int[] getSizes() {
        return sizes;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isCached() {
        return cached;
    }

    public NativeAdParams2 setPriority(Integer priority) {
        this.priority = priority;
        return this;
    }

    public NativeAdParams2 setPosition(int position) {
        this.position = position;
        return this;
    }

    public String getToken() {
        return token;
    }

    public NativeAdParams2 setSizes(int[] sizes) {
        this.sizes = sizes;
        return this;
    }

    public NativeAdParams2 setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public NativeAdParams2 setToken(String token) {
        this.token = token;
        return this;
    }

    public NativeAdParams2 setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    public NativeAdParams2 setState(int state) {
        this.state = state;
        return this;
    }

    public int getState() {
        return state;
    }

    /*
     * The same result under the names the SDK's formats give it: the source's ad type is the
     * priority, success is cached, the show priority is the sizes, the error code the position
     * and the error message the token.
     */

    public NativeAdParams2 setAdType(int adType) {
        // The int is boxed into the priority, so after setAdType(3) both getPriority and
        // getSourceType give 3.
        return setPriority(adType);
    }

    public int getSourceType() {
        // With no priority set the result is -1, so a new instance returns -1, while after
        // setAdType(0) it returns 0.
        return priority == null ? -1 : priority;
    }

    public NativeAdParams2 setSuccess(boolean success) {
        return setCached(success);
    }

    public boolean isSuccess() {
        return isCached();
    }

    /**
     * Replaces sizes, so getSizes afterwards returns this same array.
     */
    public NativeAdParams2 setShowPriority(int[] showPriority) {
        return setSizes(showPriority);
    }

    public NativeAdParams2 setErrorCode(int errorCode) {
        return setPosition(errorCode);
    }

    public int getErrorCode() {
        return getPosition();
    }

    public NativeAdParams2 setErrorMsg(String errorMsg) {
        return setToken(errorMsg);
    }

    public String getErrorMsg() {
        return getToken();
    }

    /**
     * Unlike the aliases above, the ad id has a field of its own.
     */
    public NativeAdParams2 setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public List<NativeResponseExt> getResponses() {
        return getAds();
    }
}
